/*
 * Builds DNS server clients for an environment and sends requests to its server over HTTP, turning
 * the status and body, or an IO failure, into a ServerHostResponse.
 */
package app.dns.union.serverhost

import app.dns.union.HttpDnsEnv
import app.nearx.net.HttpRequest
import app.nearx.net.UrlConnectionHttpClient
import java.io.IOException
import java.net.HttpURLConnection

object DnsClientProvider {
    fun create(env: HttpDnsEnv, hostManager: ServerHostManager?) = DnsServerClient(env)

    object DnsServerClientFactory {
        fun create(env: HttpDnsEnv) = DnsServerClient(env)
    }
}

/** Sends a DnsRequest over HTTP to the env's DNS server. Parameters go as given: callers encode
 * values that need it (AllnetDnsResolver's uri). */
class DnsServerClient(private val env: HttpDnsEnv) {
    private val http = UrlConnectionHttpClient()

    fun send(request: DnsRequest<*>): ServerHostResponse {
        // Pairs join as key=value with &, e.g. {a=1, b=2} gives a=1&b=2, which a GET appends after
        // ? and a POST sends as a form body.
        val query = request.params.entries.joinToString("&") { "${it.key}=${it.value}" }
        val url = env.serverUrl + request.path
        return try {
            val response = http.execute(
                if (request.isGet) HttpRequest("$url?$query", null, TIMEOUT, request.headers)
                else HttpRequest(url, query.toByteArray(), TIMEOUT, request.headers, "application/x-www-form-urlencoded")
            )
            val ok = response.code == HttpURLConnection.HTTP_OK
            // Any status other than 200, even another 2xx, counts as failure and carries the code
            // in place of an error.
            ServerHostResponse(ok, if (ok) null else response.code, String(response.body))
        } catch (e: IOException) {
            // Only IOException is caught here; the exception is kept as the error and no body is
            // returned.
            ServerHostResponse(false, e, null)
        }
    }

    private companion object {
        const val TIMEOUT = 10_000
    }
}
