package app.nearx.cloudconfig

import android.content.Context
import android.content.pm.PackageInfo
import app.cloud.config.core.api.StateListener
import app.cloud.log.Logger
import app.config.update.check.ConfigUpdateChecker
import app.config.update.util.ContextUtil
import app.core.ConfigRegistry
import app.nearx.cloudconfig.api.AreaHost
import app.nearx.cloudconfig.api.EntityConverter
import app.nearx.cloudconfig.api.ExceptionHandler
import app.nearx.cloudconfig.api.StatisticHandler
import app.nearx.cloudconfig.retry.RetryPolicy
import app.nearx.net.HttpClient
import app.nearx.net.NetworkCallback
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One product's cloud config: its settings, its services, the entity classes whose configs it
 * fetches (a class's config code is its simple name) and the interceptors those configs are handed to.
 * It follows its update checker's states ([StateListener]).
 */
class CloudConfig(
    val context: Context,
    val env: CloudConfigEnv,
    val logger: Logger,
    val sampleRatio: Int,
    val dataProviderFactory: Any?,
    val entityConverterFactory: Any?,
    val entityAdaptFactories: List<Any>,
    private val interceptors: List<CloudInterceptor>,
    entityClasses: List<Class<*>>,
    val productId: String,
    projectId: String,
    val deviceInfo: DeviceInfo,
    autoReport: Boolean,
    exceptionActions: List<Any>
) : StateListener {
    private val services = ConcurrentHashMap<Class<*>, Any>()
    private val converters = ConcurrentHashMap<Class<*>, EntityConverter>()
    private val entityClasses = CopyOnWriteArrayList(entityClasses)

    /** The conditions the server picks config variants by. */
    val conditions: Map<String, String> = linkedMapOf(
        "region" to deviceInfo.regionCode, "channel" to deviceInfo.channelId,
        "builder_num" to deviceInfo.builderNum, "app_version" to deviceInfo.appVersionCode.toString()
    ) + deviceInfo.extra

    /** Downloads are checked with the app key (manifest meta-data KENG_APPKEY). */
    val signatureKey = ContextUtil.appKey(context).orEmpty()

    /** The update checker, once the init task has made it. */
    @Volatile
    var checker: ConfigUpdateChecker? = null

    fun <T : Any> addService(clazz: Class<T>, service: T?) {
        if (service != null) services[clazz] = service
    }

    fun <T : Any> getService(clazz: Class<T>): T? = clazz.cast(services[clazz])

    fun addEntityConverter(converter: EntityConverter, vararg classes: Class<*>) = classes.forEach { converters[it] = converter }

    fun addEntityClasses(classes: Array<Class<*>>?) = classes?.forEach { entityClasses.addIfAbsent(it) }

    fun log(msg: String) = logger.log(TAG, msg)

    /** The codes to check: those of the entity classes and of the configs stored here. */
    fun configCodes(): List<String> =
        (entityClasses.map { it.simpleName } + checker?.dirConfig?.listLocalConfigs().orEmpty().map { it.configId }).distinct()

    /** Starts an update check of [configCodes]; false before the init task or without a host. */
    fun checkUpdate(): Boolean = checker?.requestUpdate(context, configCodes()) ?: false

    /**
     * Hands the config file at [path] to the interceptors as the entity class named [configId], if any,
     * and its values to the callbacks registered for this product in [ConfigRegistry].
     */
    fun deliver(configId: String, path: String) {
        val type = entityClasses.firstOrNull { it.simpleName == configId } ?: return
        try {
            val content = File(path).readText()
            val entity = (converters[type] ?: EntityConverter.defaultConverter()).convert(content, type)
            interceptors.forEach { it.intercept(entity!!) }
            val callbacks = productId.toIntOrNull()?.let { ConfigRegistry.get(context, it).callbacks } ?: return
            val json = JSONObject(content)
            val values = json.keys().asSequence().associateWith { json.get(it).toString() }
            callbacks.forEach { it.onConfigChanged(values) }
        } catch (e: Exception) {
            logger.warn(TAG, "config $configId is no ${type.name}: $e")
        }
    }

    override fun onConfigFailed(type: Int, configId: String, errorCode: Int, e: Throwable) =
        logger.warn(TAG, "config $configId: $errorCode ${e.message}")

    override fun onHostUnavailable(networkType: String) = logger.warn(TAG, "no config server set (network $networkType)")

    override fun onTaskFinished(type: Int, configId: String, version: Int, extra: String) {
        log("config $configId@$version stored at $extra")
        deliver(configId, extra)
    }

    class Builder {
        var productId = ""
        var areaHost: AreaHost? = null
        var env = CloudConfigEnv.RELEASE
        var logLevel = android.util.Log.WARN
            private set
        var statEnv = EnvInfo("", "", "CN")
        var statisticHandler: StatisticHandler? = null
        var sampleRatio = 100
        var exceptionHandler: ExceptionHandler? = null
        var httpClient: HttpClient? = null
        var areaCode = AreaCode("CN")
        var cloudProviders: List<(Context) -> CloudInterceptor>? = null
        val interceptors = mutableListOf<CloudInterceptor>()
        var dataProviderFactory: Any? = null
        var entityConverterFactory: Any? = null
        var entityAdaptFactories: List<Any> = emptyList()
        var entityClasses: Array<Class<*>>? = null
        var projectId = ""
        var autoReport = true
        var exceptionActions: List<Any> = emptyList()
        var retryPolicy: RetryPolicy? = null
        var networkCallback: NetworkCallback? = null
        var entityConverter = EntityConverter.defaultConverter()

        fun setLogLevel(level: Int) {
            logLevel = level
        }

        /** Adds the interceptor and the entity classes whose configs it is given. */
        fun addInterceptor(interceptor: CloudInterceptor, vararg entityClasses: Class<*>) {
            interceptors.add(interceptor)
            this.entityClasses = (this.entityClasses ?: emptyArray()) + entityClasses
        }
    }

    data class EnvInfo(
        val channelId: String, val builderNum: String, val regionCode: String,
        val versionCode: Int = 0, val extraInfo: Map<String, String> = emptyMap()
    )

    data class CacheKey(
        val productId: String, val channelId: String, val builderNum: String, val regionCode: String,
        val versionCode: String, val extraInfo: Map<String, String>
    )

    /** The app's version, read from its package (0 and "" when it cannot be read). */
    class DeviceInfoProvider(val context: Context) {
        private val packageInfo: PackageInfo? by lazy {
            try {
                context.packageManager.getPackageInfo(context.packageName, 0)
            } catch (e: Exception) {
                null
            }
        }

        @Suppress("DEPRECATION")
        val appVersionCode: Int get() = packageInfo?.versionCode ?: 0
        val appVersionName: String get() = packageInfo?.versionName.orEmpty()

        companion object {
            const val TAG = "DeviceInfoProvider"
        }
    }

    data class DeviceInfo(
        val processName: String, val regionCode: String, val packageName: String, val appVersionCode: Int,
        val builderNum: String, val channelId: String, val brand: String, val sdkInt: Int,
        val appVersionName: String, val model: String, val versionCodeShort: Int, val preview: Int,
        val extra: Map<String, String>
    )

    companion object {
        const val TAG = "CloudConfig"

        /** One instance per cache key, weakly held. */
        @JvmField
        val instances: MutableMap<CacheKey, WeakReference<CloudConfig>> = ConcurrentHashMap()
    }
}
