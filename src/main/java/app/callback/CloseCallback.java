/*
 * A single notification that something has closed, with no arguments.
 */
package app.callback;

public interface CloseCallback {
    void onClose();
}
