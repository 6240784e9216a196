/* Stand-in for the HTTP platform's address entry (AddressInfo): a host's ip list for one carrier. */
package com.heytap.httpdns.dnsList

import okhttp3.httpdns.IpInfo
import java.util.concurrent.CopyOnWriteArrayList

class AddressInfo(val host: String, val dnsType: Int, val carrier: String) {
    val ipList: MutableList<IpInfo> = CopyOnWriteArrayList()
    var latelyIp: IpInfo? = null
}
