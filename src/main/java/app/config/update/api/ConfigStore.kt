package app.config.update.api

/** Where a config of one id, version and source type is stored. */
interface ConfigStore {
    fun buildConfigPath(configId: String, version: Int, type: Int, suffix: String = ""): String
}
