// Small replacement of the EasyPermission library (com.zyq.easypermission, not served by any
// registry here), written from this app's callers: receives the results that the requesting
// activity forwards and calls the request's EasyPermissionResult.
package com.zyq.easypermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissionHelper {
    private static final EasyPermissionHelper INSTANCE = new EasyPermissionHelper();

    /** The request waiting for the system's answer or for the return from the details page. */
    EasyPermission mPending;

    public static EasyPermissionHelper getInstance() {
        return INSTANCE;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        final EasyPermission request = mPending;
        if (request == null || request.mRequestCode != requestCode) {
            return;
        }
        final List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            mPending = null;
            request.mResult.onPermissionsAccess(requestCode);
        } else if (request.mAutoOpenAppDetails) {
            // Explains the refusal and offers the app's details page, where the user can grant
            // them; the return from there comes back through onActivityResult.
            new AlertDialog.Builder(activity)
                    .setTitle(request.mAlertInfo.getTitle())
                    .setMessage(request.mAlertInfo.getMessage())
                    .setCancelable(false)
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivityForResult(intent, requestCode);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPending = null;
                            request.mResult.onPermissionsDismiss(requestCode, denied);
                        }
                    })
                    .show();
        } else {
            mPending = null;
            request.mResult.onPermissionsDismiss(requestCode, denied);
        }
    }

    /** Back from the app's details page: checks the permissions again. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EasyPermission request = mPending;
        if (request == null || request.mRequestCode != requestCode) {
            return;
        }
        mPending = null;
        List<String> denied = request.deniedPermissions();
        if (denied.isEmpty()) {
            request.mResult.onPermissionsAccess(requestCode);
        } else {
            request.mResult.onPermissionsDismiss(requestCode, denied);
        }
    }
}
