package app.support;

/** A permission to ask for, with its title, the reason shown to the player and its request code. */
public class PermissionItem {
    public final String title;
    public final String permission;
    public final String reason;
    public final int requestCode;

    public PermissionItem(String title, String permission, String reason, int requestCode) {
        this.title = title;
        this.permission = permission;
        this.reason = reason;
        this.requestCode = requestCode;
    }
}
