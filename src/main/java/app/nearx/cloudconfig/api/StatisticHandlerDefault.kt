package app.nearx.cloudconfig.api

import android.content.Context
import app.cloud.log.Logger

/** Writes each statistics event to the cloud-config log. */
class StatisticHandlerDefault(context: Context, private val logger: Logger) : StatisticHandler {
    override fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) =
        logger.debug("Statistics", "$categoryId/$eventId $map")
}
