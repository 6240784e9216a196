/*
 * Carries the cloud-config HTTP requests and answers, and sends them over HttpURLConnection. A
 * request with a body goes as POST with its content type; one without a body uses the connection's
 * default GET.
 */
package app.nearx.net

import java.net.HttpURLConnection
import java.net.URL

/** A request: GET without a body, POST (JSON unless another content type is given) with one. */
class HttpRequest(
    val url: String,
    val body: ByteArray? = null,
    val timeoutMs: Int = 30_000,
    val headers: Map<String, String> = emptyMap(),
    val contentType: String = "application/json; charset=utf-8"
)

class HttpResponse(val code: Int, val body: ByteArray)

/** Sends the cloud-config HTTP requests. */
interface HttpClient {
    fun execute(request: HttpRequest): HttpResponse
}

/** HttpClient over java.net.HttpURLConnection. */
class UrlConnectionHttpClient : HttpClient {
    override fun execute(request: HttpRequest): HttpResponse {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = request.timeoutMs
            connection.readTimeout = request.timeoutMs
            // Headers and method are set before the output is written, because writing opens the
            // connection.
            request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            request.body?.let {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", request.contentType)
                connection.outputStream.use { out -> out.write(it) }
            }
            val code = connection.responseCode
            // Codes of 400 or above are read from the error stream, which may be null; then the
            // body is an empty array.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            return HttpResponse(code, stream?.use { it.readBytes() } ?: ByteArray(0))
        } finally {
            // The connection is disconnected on every return or thrown I/O error.
            connection.disconnect()
        }
    }
}
