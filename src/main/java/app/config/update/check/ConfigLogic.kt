package app.config.update.check

import android.content.Context

/** Where the update checker sends its errors and statistics events. */
interface ConfigLogic {
    fun onError(message: String, e: Throwable)
    fun recordEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)
}
