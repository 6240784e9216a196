package app.task.stat

import app.core.ConfigRegistry
import app.util.Logger

/** The stats product's (20246) config callback of a StatManager; the manager takes no setting yet, so it logs the values. */
internal class ConfigCallback(manager: StatManager) : ConfigRegistry.Callback {
    override fun onConfigChanged(config: Map<String, String>) = Logger.info("StatManager: stats config $config")
}
