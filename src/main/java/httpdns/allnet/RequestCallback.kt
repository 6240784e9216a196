package httpdns.allnet

import app.dns.union.serverhost.ServerHostResponse
import okhttp3.httpdns.IpInfo

/** Parses the /httpdns/get answer for one name: its ips when ret is 0 (success), else null. */
class RequestCallback(private val resolver: AllnetDnsResolver, private val dn: String) : (ServerHostResponse?) -> List<IpInfo>? {
    override fun invoke(response: ServerHostResponse?): List<IpInfo>? =
        resolver.parseExtDnsData(dn, response?.body).takeIf { it.ret == 0 }?.list
}
