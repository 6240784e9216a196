package app.support;

/**
 * A permission to ask for, with its title and the reason shown to the player; one request code
 * (PermissionRequester.REQUEST_CODE) serves them all.
 */
public class PermissionItem {
    public final String title;
    public final String permission;
    public final String reason;

    public PermissionItem(String title, String permission, String reason, int requestCode) {
        this.title = title;
        this.permission = permission;
        this.reason = reason;
    }
}
