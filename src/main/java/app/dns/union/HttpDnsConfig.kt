/*
 * Holds fixed HTTP-DNS options; aug and the unit-set switch stay private and are read through two
 * accessor functions.
 */
package app.dns.union

/** HTTP-DNS settings of the app. */
class HttpDnsConfig(
    val enableUnion: Boolean = true,
    val appId: String = "",
    val appVersion: String = "",
    private val aug: String = "",
    private val unitSetEnabled: Boolean = true,
    val innerWhiteList: List<String>? = null,
    val enabled: Boolean = true
) {
    fun aug() = aug

    fun isUnitSetEnabled() = unitSetEnabled
}
