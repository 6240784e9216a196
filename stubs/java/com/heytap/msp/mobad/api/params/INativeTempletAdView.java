/* Stand-in for the ad SDK's (com.heytap.msp.mobad) loaded native template ad. */
package com.heytap.msp.mobad.api.params;

import android.view.View;

public interface INativeTempletAdView {
    View getAdView();

    void render();

    void destroy();
}
