/* Stand-in for the HTTP platform's allnet DNS settings (AllnetDnsConfig): plain data. */
package com.heytap.httpdns.allnet

class AllnetDnsConfig(
    val enable: Boolean = false,
    val appId: String = "",
    val appKey: String = "",
    val appSecret: String = ""
)
