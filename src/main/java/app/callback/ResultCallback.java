package app.callback;

/** The game server's answer to an order request: its code and message, or a failed request. */
public interface ResultCallback {
    void onResult(int code, String message);

    void onError(int code, String message);
}
