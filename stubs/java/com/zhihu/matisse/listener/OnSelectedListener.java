// Small replacement of the Matisse picker library (com.zhihu.matisse, not served by any registry
// here), written from this app's callers.
package com.zhihu.matisse.listener;

import android.net.Uri;

import java.util.List;

public interface OnSelectedListener {
    void onSelected(List<Uri> uriList, List<String> pathList);
}
