package app.dns.union.serverhost

import app.dns.union.DeviceResource
import app.dns.union.DnsDatabase
import app.dns.union.HttpDnsConfig
import app.dns.union.HttpDnsEnv
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

/** The DNS server hosts to ask, in order: the env's server. */
class ServerHostManager(
    private val env: HttpDnsEnv,
    config: HttpDnsConfig,
    deviceResource: DeviceResource,
    database: DnsDatabase,
    statHelper: HttpStatHelper?
) {
    fun hosts(): List<String> = listOf(env.serverUrl)
}
