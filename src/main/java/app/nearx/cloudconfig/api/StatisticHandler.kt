package app.nearx.cloudconfig.api

import android.content.Context

/** Receives the statistics events of the cloud-config work. */
interface StatisticHandler {
    fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)
}
