package app.ipv6.entity

/** The delivered IPv6 setting: whether the client may use IPv6. */
class IPv6ConfigEntity(var useIpv6: Boolean = false)
