package app.callback;

/**
 * Told when a banner has failed to load, the only outcome with no banner provider here; does nothing
 * unless overridden.
 */
public class BannerLoadCallback {
    public void onError(String message) {
    }
}
