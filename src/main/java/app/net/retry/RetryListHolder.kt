package app.net.retry

/** The HeyCenter component holding the per-host retry counts that config delivers. */
class RetryListHolder(var retryEntities: List<RetryEntity>? = null) {
    /** retryCount as delivered, a number in text. */
    class RetryEntity(val retryUrl: String?, val retryCount: String)
}
