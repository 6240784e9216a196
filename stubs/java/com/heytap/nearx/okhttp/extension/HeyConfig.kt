/*
 * Stand-in for the HTTP platform's client settings (HeyConfig): plain data. The IPv6 switcher and the
 * trace switch are runtime settings that the cloud-config interceptors may change.
 */
package com.heytap.nearx.okhttp.extension

import app.dns.union.EnvConfig.ApiEnv

class HeyConfig(
    val cloudProductId: String,
    val apiEnv: ApiEnv = ApiEnv.RELEASE,
    val cloudRegion: String = "CN",
    val channelId: String = "",
    val builderNum: String = "",
    val logLevel: Int = android.util.Log.WARN,
    val iPv6Config: IPv6Config = IPv6Config(),
    val appTraceConfig: AppTraceConfig = AppTraceConfig(),
    val statConfig: StatConfig = StatConfig()
) {
    class IPv6Config(@Volatile var useIpv6Switcher: Boolean = false)
    class AppTraceConfig(@Volatile var enabled: Boolean = false)
    class StatConfig(val sampleRatio: Int = 100)
}
