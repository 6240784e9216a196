package app.nearx.cloudconfig.task

import java.util.concurrent.Executors

/** Runs the cloud-config tasks, one after another, on a background thread. */
object CloudConfigScheduler {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "CloudConfig").apply { isDaemon = true } }

    fun execute(r: Runnable) = executor.execute(r)
}
