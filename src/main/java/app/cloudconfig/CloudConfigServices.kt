package app.cloudconfig

import android.content.Context
import app.common.iinterface.IRequestHandler
import app.nearx.cloudconfig.api.ExceptionHandler
import app.nearx.cloudconfig.api.StatisticHandler
import app.nearx.net.HttpClient
import app.nearx.net.HttpRequest
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.taphttp.core.HeyCenter

/** Cloud config's HTTP client: the platform's request service (equal adapters share the service). */
data class OkHttpClientAdapter(private val handler: IRequestHandler) : HttpClient {
    override fun execute(request: HttpRequest) = handler.doRequest(request)
}

/** Cloud config's events in the platform's statistics (its log here: there is no statistics server). */
data class StatisticHandlerImpl(private val statConfig: HeyConfig.StatConfig) : StatisticHandler {
    override fun recordCustomEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        android.util.Log.i("HttpStat", "$categoryId/$eventId (sample ratio ${statConfig.sampleRatio}) $map")
    }
}

/** Cloud config's errors in the platform's log. */
data class ExceptionHandlerImpl(private val center: HeyCenter) : ExceptionHandler {
    override fun onException(message: String, t: Throwable) = center.logger.e("CloudConfig", message, t)
}
