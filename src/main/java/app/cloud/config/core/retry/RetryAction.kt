package app.cloud.config.core.retry

/** What the update checker tells the retry policy. */
interface RetryAction {
    fun onCheckSuccess()
    /** [tag]: the time of the failure in milliseconds, as text. */
    fun onCheckFailed(tag: String)
    fun onDownloadStart()
}
