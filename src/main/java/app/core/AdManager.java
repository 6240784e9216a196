package app.core;

import app.banner.BannerItem;

/** The ad manager: each network's ad positions. */
public class AdManager {
    public static AdManager instance;

    /** A banner for the comment list; none, since banners come from an ad service with no provider here. */
    public BannerItem getBanner() {
        return null;
    }
}
