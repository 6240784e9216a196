/* Stand-in for the HTTP platform's memory cache (MemCacheCore): lists of entries by key; a query
 * falls back to its loader (the database) on a miss and keeps what it loads. */
package com.heytap.common

import java.util.concurrent.ConcurrentHashMap

class MemCacheCore {
    private val map = ConcurrentHashMap<String, List<Any>>()

    fun interface Loader {
        fun load(): List<Any>
    }

    fun query(loader: Loader) = Query(loader)

    fun editor(): Any = MemEditor()

    inner class Query(private val loader: Loader) {
        private var key = ""

        fun key(k: String) = apply { key = k }

        fun get(): List<Any?> = map[key] ?: loader.load().also { if (it.isNotEmpty()) map[key] = it }
    }

    inner class MemEditor {
        fun get(k: String): List<Any?> = map[k].orEmpty()

        fun put(k: String, v: List<Any>) {
            map[k] = v
        }

        fun remove(k: String) {
            map.remove(k)
        }
    }
}
