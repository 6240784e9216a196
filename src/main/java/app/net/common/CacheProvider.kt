package app.net.common

import java.util.concurrent.ConcurrentHashMap

/** Hands out a keyed in-memory store. */
fun interface CacheProvider {
    fun cache(): ConfigCache

    interface ConfigCache {
        fun <T> read(key: String): T

        fun write(key: String, value: Any?)
    }

    /** A ConfigCache over a map; an absent key reads as null. */
    class MapCache : ConfigCache {
        private val map = ConcurrentHashMap<String, Any>()

        @Suppress("UNCHECKED_CAST")
        override fun <T> read(key: String): T = map[key] as T

        override fun write(key: String, value: Any?) {
            if (value == null) map.remove(key) else map[key] = value
        }
    }
}
