package app.task.stat

import app.core.ConfigRegistry

/** The stats product's (20246) config callback of a StatManager; the manager takes no setting yet. */
internal class ConfigCallback(manager: StatManager) : ConfigRegistry.Callback {
    override fun onConfigChanged(config: Map<String, String>) {}
}
