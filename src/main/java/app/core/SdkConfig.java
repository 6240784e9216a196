package app.core;

import app.debug.DebugPanel;

/** SDK switches: test pay passes prices unscaled and lets the orders screen skip the local check. */
public class SdkConfig {
    public static SdkConfig instance = new SdkConfig();

    /** Switched by the debug panel's test-pay button. */
    public boolean isTestPayEnabled() {
        return DebugPanel.testMode;
    }
}
