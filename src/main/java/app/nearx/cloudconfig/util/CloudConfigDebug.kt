package app.nearx.cloudconfig.util

/** Debug switches, read from system properties. */
object CloudConfigDebug {
    fun getBoolean(key: String, def: Boolean): Boolean = System.getProperty(key)?.toBoolean() ?: def
}
