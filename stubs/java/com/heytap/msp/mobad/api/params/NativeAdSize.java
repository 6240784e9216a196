/* Stand-in for the ad SDK's (com.heytap.msp.mobad) native ad size: the placeholder fills its container. */
package com.heytap.msp.mobad.api.params;

public class NativeAdSize {
    public static class Builder {
        public Builder setWidthInDp(int dp) {
            return this;
        }

        public Builder setHeightInDp(int dp) {
            return this;
        }

        public NativeAdSize build() {
            return new NativeAdSize();
        }
    }
}
