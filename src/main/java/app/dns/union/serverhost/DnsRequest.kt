package app.dns.union.serverhost

/** A request to the DNS server: path, method, parameters and headers, with the parser of its answer
 * and the check a parsed result must pass. */
class DnsRequest<T>(val path: String, val isGet: Boolean = true) {
    val params = LinkedHashMap<String, String>()
    val headers = LinkedHashMap<String, String>()
    var parser: ((ServerHostResponse?) -> T?)? = null
    internal var checker: ((T?) -> Boolean)? = null

    fun setResultChecker(checker: (T?) -> Boolean) {
        this.checker = checker
    }

    fun addParam(key: String, value: String) = apply { params[key] = value }

    fun addHeaders(map: Map<String, String>) = apply { headers.putAll(map) }
}
