// Small replacement of the EasyPermission library (com.zyq.easypermission, not served by any
// registry here), written from this app's callers: the title and message of the dialog that
// explains a refused permission before the app's details page is opened.
package com.zyq.easypermission.bean;

public class PermissionAlertInfo {
    private final String title;
    private final String message;

    public PermissionAlertInfo(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
