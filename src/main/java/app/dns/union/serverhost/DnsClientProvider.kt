package app.dns.union.serverhost

import app.dns.union.HttpDnsEnv
import app.nearx.net.HttpRequest
import app.nearx.net.UrlConnectionHttpClient
import java.io.IOException
import java.net.HttpURLConnection

object DnsClientProvider {
    fun create(env: HttpDnsEnv, hostManager: ServerHostManager?) = DnsServerClient(env, hostManager)

    object DnsServerClientFactory {
        fun create(env: HttpDnsEnv) = DnsServerClient(env, null)
    }
}

/** Sends a DnsRequest over HTTP to each server host in turn until one answers. Parameters go as
 * given: callers encode values that need it (AllnetDnsResolver's uri). */
class DnsServerClient(private val env: HttpDnsEnv, private val hostManager: ServerHostManager?) {
    private val http = UrlConnectionHttpClient()

    fun send(request: DnsRequest<*>): ServerHostResponse {
        val query = request.params.entries.joinToString("&") { "${it.key}=${it.value}" }
        var response = ServerHostResponse(false, "no server host", null)
        for (host in hostManager?.hosts() ?: listOf(env.serverUrl)) {
            response = try {
                send(host, request, query)
            } catch (e: IOException) {
                ServerHostResponse(false, e, null)
            }
            if (response.isSuccess) break
        }
        return response
    }

    private fun send(host: String, request: DnsRequest<*>, query: String): ServerHostResponse {
        val response = http.execute(
            if (request.isGet) HttpRequest("$host${request.path}?$query", null, TIMEOUT, request.headers)
            else HttpRequest("$host${request.path}", query.toByteArray(), TIMEOUT, request.headers, "application/x-www-form-urlencoded")
        )
        val ok = response.code == HttpURLConnection.HTTP_OK
        return ServerHostResponse(ok, if (ok) null else response.code, String(response.body))
    }

    private companion object {
        const val TIMEOUT = 10_000
    }
}
