package app.dns.union.serverhost

import app.dns.union.HttpDnsEnv
import com.heytap.cache.CacheHandler
import com.heytap.common.Logger

/** Runs DnsRequests: sends, parses and checks; null when the result fails the request's check. */
class DnsRequestClient(
    env: HttpDnsEnv,
    private val logger: Logger,
    cacheHandler: CacheHandler?,
    private val client: DnsServerClient
) {
    fun <T> execute(request: DnsRequest<T>): T? {
        val response = client.send(request)
        val result = request.parser?.invoke(response)
        if (request.checker?.invoke(result) == false) {
            logger.d("DnsRequestClient", "${request.path} rejected: $response")
            return null
        }
        return result
    }
}
