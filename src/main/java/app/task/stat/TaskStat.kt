/*
 * Tracks one config task for statistics: create decides by sampling whether it is reported,
 * updateStep advances the step and notifies the StateListener, recordError collects messages, and
 * toMap turns the state into report fields. Steps of 4 and above count as finished and successful,
 * and toMap returns null for tasks that were not sampled.
 */
package app.task.stat

import app.cloud.config.core.DeviceInfo.Network
import app.nearx.cloudconfig.api.ExceptionHandler
import app.cloud.config.core.api.StateListener
import android.content.Context
import java.security.SecureRandom

data class TaskStat(
    val report: Boolean, val productId: String,
    val packageName: String, val configId: String,
    val configType: Int, val version: Int,
    val netType: String, val timeStamp: Long,
    val clientVersion: String, var taskStep: Int,
    val condition: Map<String, String>,
    val exceptionHandler: ExceptionHandler,
    val errorMessage: MutableList<String>,
    val stateListener: StateListener,
    val logAction: ((String) -> Unit)?
) {
    /** The code reported with a failed task; set by the update checker. */
    var errorCode: Int = 0

    companion object {
        private val secureRandom: SecureRandom by lazy { SecureRandom() }

        fun create(
            percent: Int, productId: String, configId: String,
            configType: Int, version: Int, packageName: String,
            condition: Map<String, String>, exceptionHandler: ExceptionHandler,
            stateListener: StateListener, logAction: ((String) -> Unit)?,
        ): TaskStat {
            // nextInt(100) + 1 gives 1 to 100, so percent 30 reports draws 1 to 30; percent 0 or
            // less never reports and 100 or more always does.
            return TaskStat(
                // Only about `percent` out of 100 tasks are reported
                report = (secureRandom.nextInt(100) + 1) <= percent,
                productId = productId,
                packageName = packageName,
                configId = configId,
                configType = configType,
                version = version,
                netType = "",
                timeStamp = System.currentTimeMillis(),
                clientVersion = "2.3.2.1",
                taskStep = 0,
                condition = condition,
                exceptionHandler = exceptionHandler,
                errorMessage = mutableListOf(),
                stateListener = stateListener,
                logAction = logAction,
            )
        }
    }

    fun toMap(context: Context): Map<String, String>? {
        if (!report) return null

        // cost_time is the milliseconds elapsed since create, and error messages are joined with
        // ';'.
        return mutableMapOf(
            "package_name" to packageName,
            "productId" to productId,
            "configId" to configId,
            "configType" to configType.toString(),
            "configVersion" to version.toString(),
            "net_type" to if (taskStep <= 0) Network.currentType(context) else netType,
            "time_stamp" to timeStamp.toString(),
            "client_version" to clientVersion,
            "cost_time" to (System.currentTimeMillis() - timeStamp).toString(),
            "step" to taskStep.toString(),
            "is_success" to (taskStep >= 4).toString(),
            "error_message" to (errorMessage.joinToString(";")),
        ).apply {
            // Condition entries are added last, so a key such as "step" in condition overwrites
            // the computed value.
            putAll(condition)
        }
    }

    fun recordError(e: Throwable) {
        // Falls back to toString when the throwable has no message; the log always receives
        // toString.
        errorMessage.add(e.message ?: e.toString())
        logAction?.invoke(e.toString())
    }

    /**
     * Steps below 4 report progress; 4 or more report completion with extra's text, or an empty
     * string when extra is null.
     */
    fun updateStep(step: Int, extra: Any? = null) {
        taskStep = step
        if (step < 4) {
            stateListener.onStepChanged(configType, configId, step)
        } else {
            stateListener.onTaskFinished(configType, configId, version, extra?.toString() ?: "")
        }
    }

    fun isFinished() = taskStep >= 4

}
