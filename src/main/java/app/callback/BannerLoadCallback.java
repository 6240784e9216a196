package app.callback;

/** Told when a banner has loaded or failed to; both do nothing unless overridden. */
public class BannerLoadCallback {
    public void onLoad() {
    }

    public void onError(String message) {
    }
}
