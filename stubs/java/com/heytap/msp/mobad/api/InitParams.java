/* Stand-in for the ad SDK's (com.heytap.msp.mobad) init parameters: only a field type in the plugins. */
package com.heytap.msp.mobad.api;

public class InitParams {
}
