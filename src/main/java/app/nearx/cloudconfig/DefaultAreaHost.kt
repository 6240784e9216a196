package app.nearx.cloudconfig

import app.nearx.cloudconfig.api.AreaHost

/** The test server in the test env, else the server of the device's region; empty or null when none is set. */
class DefaultAreaHost : AreaHost {
    @Volatile
    private var host: String? = null

    override fun init(cloudConfig: CloudConfig) {
        host = if (cloudConfig.env.isTest) cloudConfig.env.url()
        else AreaCode(cloudConfig.deviceInfo.regionCode).url().takeIf { it.isNotEmpty() }?.plus("/v2/checkUpdate")
    }

    override fun host() = host

    /** A fixed update-check URL. */
    class FixedHost(private val url: String) : AreaHost {
        override fun host() = url
    }
}
