/*
 * Keeps at most one progress dialog in a static field; each show dismisses and drops the previous
 * one first, and dismiss does nothing when none is held.
 */
package com.ls.sjdtbz.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载中对话框：再次 show 时先关掉上一个。
 */
public class DialogMaker {

    /**
     * Static, so it is shared by every caller; null means no dialog is held.
     */
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message) {
        // Cancelable by the back key unless the three-argument form passes false.
        showProgressDialog(context, message, true);
    }

    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        // A touch outside never cancels, whatever cancelable says.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
