// Small replacement of the EasyPermission library (com.zyq.easypermission, not served by any
// registry here), written from this app's callers: the outcome of one request. Both callbacks
// do nothing by default; callers override the ones they need.
package com.zyq.easypermission;

import java.util.List;

public abstract class EasyPermissionResult {

    /** Every requested permission is granted. */
    public void onPermissionsAccess(int requestCode) {
    }

    /** Some stay refused; permissions lists them. */
    public void onPermissionsDismiss(int requestCode, List<String> permissions) {
    }
}
