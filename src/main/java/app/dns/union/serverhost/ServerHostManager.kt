package app.dns.union.serverhost

import app.dns.union.DeviceResource
import app.dns.union.DnsDatabase
import app.dns.union.HttpDnsConfig
import app.dns.union.HttpDnsEnv
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

/** The DNS server hosts: the env's server is the only one, and DnsServerClient asks it directly. */
class ServerHostManager(
    env: HttpDnsEnv,
    config: HttpDnsConfig,
    deviceResource: DeviceResource,
    database: DnsDatabase,
    statHelper: HttpStatHelper?
)
