package app.base.net.url

object URLEncoder {
    /** UTF-8 form encoding; null gives "". */
    fun encodeUrl(s: String?): String = if (s == null) "" else java.net.URLEncoder.encode(s, "UTF-8")
}
