/* Stand-in for the HTTP platform's resolved ip entry (okhttp3.httpdns.IpInfo): one ip of a host with
 * its ttl, weight, unit set and expiry; compared by identity. */
package okhttp3.httpdns

import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

class IpInfo(
    val host: String,
    val dnsType: Int,
    val ttl: Long,
    val carrier: String?,
    val ip: String,
    val port: Int = 0,
    var weight: Int = 0,
    var dnUnitSet: String? = null,
    val failCount: Int = 0,
    val failTime: Long = 0,
    val failMsg: String? = null,
    var expire: Long = System.currentTimeMillis() + ttl * 1000,
    var inetAddress: InetAddress? = null,
    var inetAddressList: CopyOnWriteArrayList<InetAddress>? = null
) {
    val isExpire: Boolean
        get() = expire < System.currentTimeMillis()

    fun isFailedRecently(windowMs: Long = 1800000L) = failCount > 0 && System.currentTimeMillis() - failTime < windowMs

    override fun toString() = "$host/$ip:$port"
}
