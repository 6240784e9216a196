/* Stand-in for the HTTP platform's DNS lookup result (DnsResult): plain data. */
package com.heytap.common.bean

import com.heytap.common.interceptor.LookupRequest
import okhttp3.httpdns.IpInfo

class DnsResult(
    val request: LookupRequest,
    extra: Any?,
    address: Any?,
    val ipList: List<IpInfo>,
    val code: Int,
    msg: String,
    error: Any?,
    source: Int
)
