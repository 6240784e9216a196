/*
 * Holds the product's identity, sampling ratio and handlers. createTaskStat builds each config
 * item's TaskStat from them, onError logs a warning and then forwards to the exception handler,
 * and recordEvent forwards only when a statistics handler exists.
 */
package app.config.update.check

import android.content.Context
import app.cloud.config.core.api.StateListener
import app.cloud.log.Logger
import app.nearx.cloudconfig.api.ExceptionHandler
import app.nearx.cloudconfig.api.StatisticHandler
import app.task.stat.TaskStat
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem

/** The product's settings for the update checker: task stats, errors and events. */
class ConfigLogicImpl(
    private val context: Context,
    private val productId: String,
    private val sampleRatio: Int,
    private val conditions: Map<String, String>,
    private val exceptionHandler: ExceptionHandler,
    private val stateListener: StateListener,
    private val logger: Logger,
    private val statisticHandler: StatisticHandler?
) : ConfigLogic {
    /**
     * The item's code, type and version must be set, because a null one throws
     * NullPointerException. TaskStat's own warnings go to the logger.
     */
    fun createTaskStat(item: UpdateConfigItem): TaskStat = TaskStat.create(
        sampleRatio, productId, item.config_code!!, item.type!!, item.version!!, context.packageName,
        conditions, exceptionHandler, stateListener
    ) { logger.warn("TaskStat", it) }

    override fun onError(message: String, e: Throwable) {
        logger.warn("ConfigLogic", "$message: $e")
        exceptionHandler.onException(message, e)
    }

    override fun recordEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        // With no statistics handler the event is dropped silently.
        statisticHandler?.recordCustomEvent(context, categoryId, eventId, map)
    }
}
