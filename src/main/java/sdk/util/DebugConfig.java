package sdk.util;

import app.host.AppHost;

/** Debug switches: on in a debuggable build. */
public class DebugConfig {
    public static boolean debug;

    public static void init() {
        debug = AppHost.isDebuggable();
    }
}
