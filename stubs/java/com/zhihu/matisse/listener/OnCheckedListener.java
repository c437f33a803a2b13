// Small replacement of the Matisse picker library (com.zhihu.matisse, not served by any registry
// here), written from this app's callers.
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
