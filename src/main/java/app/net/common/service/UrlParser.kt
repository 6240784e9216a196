package app.net.common.service

import base.util.UnionCodecUtil
import java.net.URI

/** The URL service of HeyCenter: parses URLs and tells ip literals. */
interface UrlParser {
    fun parse(url: String): ParsedUrl?

    fun verifyAsIpAddress(host: String): Boolean

    class ParsedUrl(val scheme: String, val port: Int)
}

object DefaultUrlParser : UrlParser {
    /** Null for a URL without scheme; a missing port is the scheme's default. */
    override fun parse(url: String): UrlParser.ParsedUrl? {
        val uri = try {
            URI(url)
        } catch (e: Exception) {
            return null
        }
        val scheme = uri.scheme?.lowercase() ?: return null
        return UrlParser.ParsedUrl(scheme, if (uri.port >= 0) uri.port else if (scheme == "https") 443 else 80)
    }

    override fun verifyAsIpAddress(host: String) = UnionCodecUtil.isIpv4(host) || UnionCodecUtil.isIpv6(host)
}
