package app.core

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** One registry per cloud-config product, holding the callbacks that want its config. */
object ConfigRegistry {
    private val registries = ConcurrentHashMap<Int, Registry>()

    fun get(context: Context, productId: Int): Registry = registries.getOrPut(productId) { Registry() }

    class Registry {
        val callbacks = CopyOnWriteArrayList<Callback>()

        fun register(callback: Callback) {
            callbacks.add(callback)
        }
    }

    /** Receives the product's config values when they arrive. */
    interface Callback {
        fun onConfigChanged(config: Map<String, String>)
    }
}
