// Small replacement of the Matisse picker library (com.zhihu.matisse, not served by any registry
// here), written from this app's callers: where a camera capture would be stored (public or not,
// and the FileProvider authority that shares it).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
