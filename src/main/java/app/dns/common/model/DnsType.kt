package app.dns.common.model

/** How an ip was resolved, stored in IpInfo.dnsType. */
enum class DnsType(val value: Int) {
    TYPE_HTTP(1),
    TYPE_HTTP_ALLNET(2)
}
