package app.common.iinterface

import app.nearx.net.HttpRequest
import app.nearx.net.HttpResponse
import app.nearx.net.UrlConnectionHttpClient

/** The HTTP platform's request service (a HeyCenter service), which cloud config sends through. */
interface IRequestHandler {
    fun doRequest(request: HttpRequest): HttpResponse
}

/** Sends each request with java.net.HttpURLConnection. */
object DefaultRequestHandler : IRequestHandler {
    private val client = UrlConnectionHttpClient()

    override fun doRequest(request: HttpRequest) = client.execute(request)
}
