package app.api;

import app.util.AppUtil;

/** The game server: its address (manifest KENG_SERVER_URL, ending with "/"). */
public class OrderApi {
    public static String baseUrl;

    public static String baseUrl() {
        if (baseUrl == null) baseUrl = AppUtil.getMetaValue("KENG_SERVER_URL", "http://127.0.0.1:18080/");
        return baseUrl;
    }
}
