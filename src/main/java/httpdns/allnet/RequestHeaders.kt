package httpdns.allnet

/** Headers sent with every allnet request. */
object RequestHeaders {
    val defaults = mapOf("Accept" to "application/json")
}
