package app.callback;

/** Receives the text entered in EditActivity. */
public interface EditCallback {
    void getText(String text);
}
