/*
 * Stand-in for a vendor SDK's start-up entry point (outside code, not available): a plain no-op.
 */
package vendor.common.init;

import android.app.Application;

public class SdkInitializer {
    public static final SdkInitializer instance = new SdkInitializer();

    public void init(Application app) {
    }
}
