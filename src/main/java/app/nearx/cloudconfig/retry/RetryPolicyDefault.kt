package app.nearx.cloudconfig.retry

import app.nearx.cloudconfig.CloudConfig
import java.util.Timer
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.schedule

/**
 * Checks again 30 s, 60 s and 120 s after the first, second and third failed check in a row (counted
 * from the failure time the checker gives); a successful check starts the count anew.
 */
class RetryPolicyDefault : RetryPolicy {
    @Volatile
    private var cloudConfig: CloudConfig? = null
    private val failures = AtomicInteger()

    override fun init(cloudConfig: CloudConfig) {
        this.cloudConfig = cloudConfig
    }

    override fun onCheckSuccess() = failures.set(0)

    override fun onCheckFailed(failureTime: String) {
        val count = failures.incrementAndGet()
        val cloudConfig = cloudConfig ?: return
        if (count > MAX_RETRIES) return
        val now = System.currentTimeMillis()
        val delay = (failureTime.toLongOrNull() ?: now) + (BASE_DELAY_MS shl (count - 1)) - now
        timer.schedule(delay.coerceAtLeast(0)) { cloudConfig.checkUpdate() }
    }

    override fun onDownloadStart() {}

    companion object {
        private const val MAX_RETRIES = 3
        private const val BASE_DELAY_MS = 30_000L
        private val timer by lazy { Timer("CloudConfigRetry", true) }
    }
}
