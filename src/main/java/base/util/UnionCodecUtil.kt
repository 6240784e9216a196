package base.util

import java.net.Inet6Address
import java.net.InetAddress

object UnionCodecUtil {
    fun toNonNullString(s: String?): String = s ?: ""

    /** IPv4 addresses go first, in the order given; the others are sorted after them. */
    fun isPreferredIp(ip: String) = isIpv4(ip)

    fun isIpv4(ip: String): Boolean {
        val parts = ip.split('.')
        return parts.size == 4 && parts.all { it.length in 1..3 && it.all(Char::isDigit) && it.toInt() <= 255 }
    }

    /** Only hex digits, ':' and '.' are parsed, so no name is ever looked up. */
    fun isIpv6(ip: String): Boolean =
        ip.contains(':') && ip.all { it == ':' || it == '.' || Character.digit(it, 16) >= 0 } &&
            try {
                InetAddress.getByName(ip) is Inet6Address
            } catch (e: Exception) {
                false
            }

    fun ipToBytes(ip: String): ByteArray = ip.split('.').map { it.toInt().toByte() }.toByteArray()
}
