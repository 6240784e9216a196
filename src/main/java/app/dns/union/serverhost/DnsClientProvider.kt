package app.dns.union.serverhost

import app.dns.union.HttpDnsEnv
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object DnsClientProvider {
    fun create(env: HttpDnsEnv, hostManager: ServerHostManager?) = DnsServerClient(env, hostManager)

    object DnsServerClientFactory {
        fun create(env: HttpDnsEnv) = DnsServerClient(env, null)
    }
}

/** Sends a DnsRequest over HTTP to each server host in turn until one answers. Parameters go as
 * given: callers encode values that need it (AllnetDnsResolver's uri). */
class DnsServerClient(private val env: HttpDnsEnv, private val hostManager: ServerHostManager?) {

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
        val url = if (request.isGet) "$host${request.path}?$query" else "$host${request.path}"
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT
            connection.readTimeout = TIMEOUT
            request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            if (!request.isGet) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(query.toByteArray()) }
            }
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val body = stream?.use { it.readBytes().toString(Charsets.UTF_8) }
            return ServerHostResponse(code == HttpURLConnection.HTTP_OK, if (code == HttpURLConnection.HTTP_OK) null else code, body)
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        const val TIMEOUT = 10_000
    }
}
