package app.config.update.model

/** A config found in local storage: its id, source type and version. */
data class ConfigInfo(val configId: String, val type: Int, val version: Int)
