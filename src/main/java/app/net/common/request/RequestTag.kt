package app.net.common.request

/** The per-request options carried as the request's tag: switches, the answer code being retried and
 * the retry counters. */
class RequestTag(
    val followRedirects: FlagState = FlagState.NONE,
    val followSsl: FlagState = FlagState.NONE,
    val retryOnFailure: FlagState = FlagState.NONE,
    val retryCode: Int? = null
) {
    val retryCounter = Counter()
    val routeRetry = Counter()

    class Counter {
        var count = 0
    }
}
