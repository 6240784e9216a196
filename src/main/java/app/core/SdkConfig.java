package app.core;

/** SDK switches: test pay passes prices unscaled and lets the orders screen skip the local check. */
public class SdkConfig {
    public static SdkConfig instance = new SdkConfig();

    public boolean testPay;

    public boolean isTestPayEnabled() {
        return testPay;
    }
}
