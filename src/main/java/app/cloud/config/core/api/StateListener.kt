package app.cloud.config.core.api

/** Follows the config check, download and apply steps; each callback does nothing by default. */
interface StateListener {
    fun onConfigChecking(configId: String) {}
    fun onConfigDownloading(type: Int, configId: String, version: Int) {}
    fun onConfigFailed(type: Int, configId: String, errorCode: Int, e: Throwable) {}
    fun onConfigDeleted(type: Int, configId: String, version: Int, path: String) {}
    fun onHostUnavailable(networkType: String) {}
    fun onStepChanged(type: Int, configId: String, step: Int) {}
    fun onTaskFinished(type: Int, configId: String, version: Int, extra: String) {}
}
