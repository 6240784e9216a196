/*
 * Keeps one process-wide StatManager made by init; constructing it registers a ConfigCallback for
 * itself with the ConfigRegistry entry obtained for the context.
 */
package app.task.stat

import app.core.ConfigRegistry
import android.content.Context

internal class StatManager(val context: Context, val version: String) {

    companion object {

        @Volatile
        private var instance: StatManager? = null

        fun getInstance(): StatManager? {
            return instance
        }

        fun setInstance(manager: StatManager?) {
            instance = manager
        }

        /**
         * Double-checked: later calls keep the first context and version, and the volatile field
         * lets the unlocked check see a completed instance.
         */
        fun init(context: Context, version: String) {
            if (instance == null) {
                synchronized(StatManager::class) {
                    if (getInstance() == null) {
                        setInstance(StatManager(context, version))
                    }
                }
            }
        }
    }

    init {
        ConfigRegistry.get(context, 20246).register(ConfigCallback(this))
    }
}
