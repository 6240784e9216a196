package app.banner;

import android.view.View;

import app.callback.BannerLoadCallback;

/**
 * A banner slot of the comment list. Banners come from an ad service that has no provider here: a
 * load fails and the slot has no view.
 */
public class BannerItem {
    public void load(BannerLoadCallback callback) {
        callback.onError("no banner provider");
    }

    public View getView() {
        return null;
    }
}
