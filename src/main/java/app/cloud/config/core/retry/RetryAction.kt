package app.cloud.config.core.retry

/** What the update checker tells the retry policy. */
interface RetryAction {
    fun onCheckSuccess()
    /** [failureTime]: the time of the failure in milliseconds, as text. */
    fun onCheckFailed(failureTime: String)
    fun onDownloadStart()
}
