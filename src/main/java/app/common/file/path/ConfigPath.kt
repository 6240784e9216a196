package app.common.file.path

import app.config.update.check.ConfigStorage

/** The stored path of a config version for its source type. */
fun ConfigStorage.configFilePath(configId: String, version: Int, type: Int): String =
    buildConfigPath(configId, version, type)
