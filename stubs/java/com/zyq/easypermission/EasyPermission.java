// Small replacement of the EasyPermission library (com.zyq.easypermission, not served by any
// registry here), written from this app's callers: one permission request, built step by step
// and started by requestPermission().
package com.zyq.easypermission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.util.ArrayList;
import java.util.List;

public class EasyPermission {
    Activity mContext;
    int mRequestCode;
    String[] mPerms;
    boolean mAutoOpenAppDetails;
    PermissionAlertInfo mAlertInfo;
    EasyPermissionResult mResult;

    public static EasyPermission build() {
        return new EasyPermission();
    }

    public EasyPermission setContext(Activity activity) {
        mContext = activity;
        return this;
    }

    public EasyPermission mRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public EasyPermission mPerms(String... perms) {
        mPerms = perms;
        return this;
    }

    /** When true, a refusal offers (with mAlertInfo) to open the app's details page. */
    public EasyPermission setAutoOpenAppDetails(boolean autoOpenAppDetails) {
        mAutoOpenAppDetails = autoOpenAppDetails;
        return this;
    }

    public EasyPermission mAlertInfo(PermissionAlertInfo alertInfo) {
        mAlertInfo = alertInfo;
        return this;
    }

    public EasyPermission mResult(EasyPermissionResult result) {
        mResult = result;
        return this;
    }

    /**
     * Calls onPermissionsAccess at once when all are granted; otherwise asks the system for the
     * missing ones, and the activity's onRequestPermissionsResult, forwarded to
     * EasyPermissionHelper, completes the request.
     */
    public void requestPermission() {
        List<String> denied = deniedPermissions();
        if (denied.isEmpty()) {
            mResult.onPermissionsAccess(mRequestCode);
            return;
        }
        EasyPermissionHelper.getInstance().mPending = this;
        ActivityCompat.requestPermissions(mContext, denied.toArray(new String[0]), mRequestCode);
    }

    List<String> deniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String perm : mPerms) {
            if (ContextCompat.checkSelfPermission(mContext, perm) != PackageManager.PERMISSION_GRANTED) {
                denied.add(perm);
            }
        }
        return denied;
    }
}
