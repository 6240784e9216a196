package app.cloudconfig

import app.ipv6.entity.IPv6ConfigEntity
import app.nearx.cloudconfig.CloudConfig
import app.nearx.cloudconfig.CloudInterceptor
import com.heytap.common.component.RequestHeaderHandler
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.trace.b_2
import com.heytap.nearx.taphttp.core.HeyCenter

/** Applies a delivered IPv6 config to the client's IPv6 switcher. */
class IPv6Interceptor(private val ipv6Config: HeyConfig.IPv6Config) : CloudInterceptor {
    override fun intercept(entity: Any) {
        if (entity is IPv6ConfigEntity) ipv6Config.useIpv6Switcher = entity.useIpv6
    }
}

/** Applies a delivered trace config to the client's trace switch. */
class TraceInterceptor(private val traceConfig: HeyConfig.AppTraceConfig) : CloudInterceptor {
    override fun intercept(entity: Any) {
        if (entity is b_2) traceConfig.enabled = entity.enable
    }
}

/** Applies both the IPv6 and the trace config. */
class IPv6TraceInterceptor(ipv6Config: HeyConfig.IPv6Config, traceConfig: HeyConfig.AppTraceConfig) : CloudInterceptor {
    private val parts = listOf(IPv6Interceptor(ipv6Config), TraceInterceptor(traceConfig))

    override fun intercept(entity: Any) = parts.forEach { it.intercept(entity) }
}

/** Applies nothing: the client uses neither IPv6 nor tracing. */
class NoOpInterceptor : CloudInterceptor {
    override fun intercept(entity: Any) {}
}

/** The header that carries "<productId>:<product version>" both ways (several products comma-separated). */
const val CLOUD_CONFIG_HEADER = "Cloud-Config"

/** Tells the server which product version of the configs this client holds. */
class RequestHeaderHandle(private val cloudConfig: CloudConfig) : RequestHeaderHandler {
    override fun handleRequestHeader(url: String) = mapOf(
        CLOUD_CONFIG_HEADER to "${cloudConfig.productId}:${cloudConfig.checker?.dirConfig?.productVersion ?: 0}"
    )
}

/** Starts an update check when an answer names a newer version of this product than the one held. */
class ResponseHeaderInterceptor(
    private val cloudConfig: CloudConfig,
    private val center: HeyCenter,
    private val productId: String
) : com.heytap.common.component.ResponseHeaderInterceptor {
    override fun interceptResponseHeader(url: String, headerGet: (String) -> String?) {
        val version = headerGet(CLOUD_CONFIG_HEADER)?.split(',')?.map { it.trim().split(':') }
            ?.firstOrNull { it.size == 2 && it[0] == productId }?.get(1)?.toIntOrNull() ?: return
        val storage = cloudConfig.checker?.dirConfig ?: return
        if (version > storage.productVersion) {
            center.logger.i("CloudConfig", "$url names $productId version $version: checking for updates")
            cloudConfig.checkUpdate()
        }
    }
}
