package sdk.callback;

/** Implemented by the game: the outcome of a purchase. */
public interface PayListener {
    void onPostPay(boolean ok, int payId);

    void onPostError(int code, String msg);
}
