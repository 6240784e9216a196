package app.dns.union.serverhost

/** The DNS server's answer: success, the error (a status or an exception) and the body. */
data class ServerHostResponse(val isSuccess: Boolean, val error: Any?, val body: String?)
