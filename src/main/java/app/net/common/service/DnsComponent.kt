package app.net.common.service

/** The HTTP-DNS component a HeyCenter holds. */
interface DnsComponent {
    fun shouldUseHttpDns(host: String): Boolean

    fun refreshIfNeeded(force: Boolean, sync: Boolean): Boolean
}
