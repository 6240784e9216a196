package sdk.core;

import java.util.ArrayList;

import app.model.NoticeData;
import sdk.manager.LoginManager;

/** The SDK core: its version, the login manager and the start-up data (notices). */
public class SdkCore {
    public static SdkCore instance;

    private final HttpData httpData = new HttpData();

    /** Data the start-up loader fetched from the game server. */
    public static class HttpData {
        public ArrayList<NoticeData> notices = new ArrayList<>();
    }

    public static void init() {
        if (instance == null) instance = new SdkCore();
    }

    public static String getSdkVersion() {
        return "2.0.3";
    }

    public boolean isV3Enabled() {
        return false;
    }

    public LoginManager getLoginManager() {
        return LoginManager.instance;
    }

    public HttpData getHttpData() {
        return httpData;
    }
}
