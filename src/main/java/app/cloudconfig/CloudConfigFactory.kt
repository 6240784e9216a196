/*
 * Builds or reuses the CloudConfig for the product id carried in a HeyConfig and wires it into the
 * HeyCenter's header handling. getOrCreateCloudConfig copies settings into a CloudConfig.Builder,
 * picks an interceptor from the IPv6 and trace switches, then looks up CloudConfig.instances by a
 * CacheKey made from the product id and stat environment. On a miss or a collected weak reference
 * it builds a new instance, registers its services, sets the global logger, starts stats and
 * schedules its init task. On a hit it logs settings that differ and adds entity classes. Either
 * result then gets a response-header interceptor and a request-header handle on the center; a
 * blank product id gives null and registers nothing.
 */
package app.cloudconfig

import android.os.Build
import app.common.CloudConfigLog
import app.common.CloudLoggerImpl
import app.common.iinterface.IRequestHandler
import app.config.CommonConfigEntity
import app.dns.union.EnvConfig.ApiEnv
import app.helper.ClassListHelper
import app.ipv6.entity.IPv6ConfigEntity
import app.nearx.cloudconfig.CloudConfig
import app.nearx.cloudconfig.CloudConfigEnv
import app.nearx.cloudconfig.CloudConfigInitTask
import app.nearx.cloudconfig.CloudConfigProvider
import app.nearx.cloudconfig.DefaultAreaHost
import app.nearx.cloudconfig.api.AreaHost
import app.nearx.cloudconfig.api.EntityConverter
import app.nearx.cloudconfig.api.ExceptionHandler
import app.nearx.cloudconfig.api.StatisticHandler
import app.nearx.cloudconfig.api.StatisticHandlerDefault
import app.nearx.cloudconfig.retry.RetryPolicy
import app.nearx.cloudconfig.retry.RetryPolicyDefault
import app.nearx.cloudconfig.task.CloudConfigScheduler
import app.nearx.cloudconfig.util.CloudConfigDebug
import app.nearx.cloudconfig.util.CloudConfigHelper
import app.nearx.cloudconfig.util.Log
import app.nearx.net.HttpClient
import app.nearx.net.NetworkCallback
import app.task.stat.StatManager
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.trace.b_2
import com.heytap.nearx.taphttp.core.HeyCenter
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * Keeps no state of its own; the shared state is CloudConfig.instances, keyed by CacheKey, so
 * calls with matching product and environment values share one instance while it is still strongly
 * reachable elsewhere.
 */
object CloudConfigFactory {

    /**
     * All HeyConfig values are read once at the start, so changing heyConfig afterwards has no
     * effect on this call's result.
     */
    fun getOrCreateCloudConfig(center: HeyCenter, heyConfig: HeyConfig): CloudConfig? {
        val context = center.context
        val ipv6Config = heyConfig.iPv6Config
        val appTraceConfig = heyConfig.appTraceConfig
        val statConfig = heyConfig.statConfig
        val apiEnv = heyConfig.apiEnv
        val cloudProductId = heyConfig.cloudProductId
        val cloudRegion = heyConfig.cloudRegion
        val logLevel = heyConfig.logLevel
        val channelId = heyConfig.channelId
        val builderNum = heyConfig.builderNum
        // isNotBlank treats empty and whitespace-only ids alike, so an id of only spaces also
        // takes the null branch at the end.
        return if (cloudProductId.isNotBlank()) {
            // The adapter wraps the IRequestHandler service the center returns at this moment; it
            // becomes the builder's httpClient and, on a new instance, the registered HttpClient
            // service.
            val httpClient = OkHttpClientAdapter(
                HeyCenter.getService(IRequestHandler::class.java)
            )
            val builder = CloudConfig.Builder()
            builder.productId = cloudProductId
            builder.areaHost = DefaultAreaHost()
            // Only DEV and TEST map to the test cloud environment; every other ApiEnv value falls
            // back to RELEASE.
            builder.env =
                if (apiEnv == ApiEnv.DEV || apiEnv == ApiEnv.TEST) CloudConfigEnv.TEST else CloudConfigEnv.RELEASE
            // The configured level holds only for release, because for test it is overwritten with
            // verbose just below, so these two steps must stay in this order.
            builder.setLogLevel(logLevel)
            if (builder.env.isTest) {
                builder.setLogLevel(CloudConfigLog.LEVEL_VERBOSE)
            }
            // channelId, builderNum and cloudRegion also feed the CacheKey and DeviceInfo below,
            // so they decide which cached instance is reused.
            builder.statEnv = CloudConfig.EnvInfo(channelId, builderNum, cloudRegion)
            builder.statisticHandler = StatisticHandlerImpl(statConfig)
            // sample ratio is kept within 1..100
            builder.sampleRatio = Math.min(Math.max(1, statConfig.sampleRatio), 100)
            builder.exceptionHandler = ExceptionHandlerImpl(center)
            builder.httpClient = httpClient
            // Exactly one interceptor is added by this chain: the combined one when both switches
            // are on, a single-feature one when only one is, and NoOpInterceptor otherwise.
            // CommonConfigEntity appears in every class list.
            if (ipv6Config.useIpv6Switcher && appTraceConfig.enabled) {
                builder.addInterceptor(
                    IPv6TraceInterceptor(ipv6Config, appTraceConfig),
                    IPv6ConfigEntity::class.java,
                    b_2::class.java,
                    CommonConfigEntity::class.java
                )
            } else if (ipv6Config.useIpv6Switcher) {
                builder.addInterceptor(
                    IPv6Interceptor(ipv6Config),
                    IPv6ConfigEntity::class.java,
                    CommonConfigEntity::class.java
                )
            } else if (appTraceConfig.enabled) {
                builder.addInterceptor(
                    TraceInterceptor(appTraceConfig),
                    b_2::class.java,
                    CommonConfigEntity::class.java
                )
            } else {
                builder.addInterceptor(NoOpInterceptor(), CommonConfigEntity::class.java)
            }
            if (builder.productId.isBlank()) {
                throw IllegalArgumentException(
                    "ensure you have set correct product id before use configs!"
                )
            }
            if (builder.areaHost == null) {
                builder.areaHost = DefaultAreaHost.FixedHost(
                    if (builder.env.isTest) {
                        builder.env.url()
                    } else {
                        builder.areaCode.url() + "/v2/checkUpdate"
                    }
                )
            }
            // Each cloud provider is wrapped with the context and appended after the interceptor
            // chosen above, before the list reaches the CloudConfig constructor.
            val list = builder.cloudProviders
            if (list != null) {
                builder.interceptors.addAll(list.map { provider -> CloudConfigProvider(provider, context) })
            }
            // Inside run, bare names such as productId, env, statEnv, entityClasses and
            // retryPolicy resolve to builder properties.
            builder.run {
                val logger = CloudLoggerImpl(
                    builder.logLevel, "NearX.CloudConfig($productId)"
                )
                // Two calls share an instance only when all six fields match; the same product id
                // with a different channelId or region gives a second instance. versionCode is
                // compared in its string form.
                val cacheKey = CloudConfig.CacheKey(
                    productId, statEnv.channelId, statEnv.builderNum,
                    statEnv.regionCode, statEnv.versionCode.toString(),
                    statEnv.extraInfo
                )
                // Entries are weak references, so an entry whose CloudConfig was garbage collected
                // counts as missing and is overwritten by the new one below.
                val oldInstance = CloudConfig.instances[cacheKey]
                if (oldInstance == null || oldInstance.get() == null) {
                    val deviceInfoProvider = CloudConfig.DeviceInfoProvider(context)
                    // A null process name becomes the empty string instead of failing.
                    val processName = CloudConfigHelper.getProcessName(context) ?: ""
                    // Any Throwable from the package lookup is logged through the current global
                    // Log, if one is set, and the package name falls back to "0".
                    val packageName = try {
                        val packageManager = deviceInfoProvider.context.packageManager
                        val packageName = deviceInfoProvider.context.packageName
                        packageManager.getPackageInfo(packageName, 0).packageName
                    } catch (e: Throwable) {
                        Log.instance?.error(
                            CloudConfig.DeviceInfoProvider.TAG,
                            e.message ?: "getPackageNameError",
                            e,
                            arrayOf<Any>()
                        )
                        "0"
                    }
                    // In DeviceInfo the region is trimmed and upper-cased, so " cn " and "CN"
                    // report the same region though they form different CacheKeys; the version
                    // code keeps its last four digits, e.g. 20503012 becomes 3012; the preview
                    // flag is 1 only when the debug property is true.
                    val cloudConfig = CloudConfig(
                        context.applicationContext,
                        env,
                        logger,
                        sampleRatio,
                        dataProviderFactory,
                        entityConverterFactory,
                        entityAdaptFactories,
                        interceptors,
                        if (entityClasses != null) {
                            // With no entity class array, an empty list is passed instead.
                            ClassListHelper.toList(entityClasses!!)
                        } else ArrayList(),
                        productId,
                        projectId,
                        CloudConfig.DeviceInfo(
                            processName,
                            statEnv.regionCode.trim().uppercase(),
                            packageName,
                            deviceInfoProvider.appVersionCode,
                            statEnv.builderNum, statEnv.channelId,
                            Build.BRAND,
                            Build.VERSION.SDK_INT, deviceInfoProvider.appVersionName, Build.MODEL,
                            statEnv.versionCode % 10_000,
                            if (CloudConfigDebug.getBoolean(
                                    "debug.heytap.cloudconfig.preview", false
                                )
                            ) 1 else 0,
                            statEnv.extraInfo.toMap()
                        ),
                        autoReport,
                        exceptionActions
                    )
                    // Only a weak reference is cached, so the caller must keep the returned
                    // instance reachable for later calls to reuse it.
                    CloudConfig.instances[cacheKey] = WeakReference(cloudConfig)
                    // StatisticHandlerDefault is the fallback when no handler is set, though this
                    // method always sets StatisticHandlerImpl during setup.
                    cloudConfig.addService(
                        StatisticHandler::class.java, statisticHandler
                            ?: StatisticHandlerDefault(context.applicationContext, logger)
                    )
                    // ExceptionHandlerImpl was set during setup, so in this method the handler is
                    // registered on every new instance.
                    if (exceptionHandler != null) {
                        cloudConfig.addService(
                            ExceptionHandler::class.java,
                            exceptionHandler
                        )
                    }
                    cloudConfig.addService(
                        HttpClient::class.java, builder.httpClient
                    )
                    // areaHost was given a DefaultAreaHost during setup, so the non-null assertion
                    // holds here.
                    cloudConfig.addService(
                        AreaHost::class.java, areaHost!!
                    )
                    // RetryPolicyDefault is registered when the builder has no retry policy.
                    cloudConfig.addService(
                        RetryPolicy::class.java, retryPolicy
                            ?: RetryPolicyDefault()
                    )
                    cloudConfig.addService(
                        NetworkCallback::class.java,
                        networkCallback
                    )
                    // A converter is bound only when there is at least one entity class.
                    if (entityClasses != null && entityClasses!!.isNotEmpty()) {
                        // The same converter is bound to every class in the entity array.
                        cloudConfig.addEntityConverter(
                            entityConverter,
                            *(entityClasses as Array<Class<*>>)
                        )
                    }
                    // Runs after every service is registered, so init receives the instance with
                    // all its services in place.
                    cloudConfig.getService(AreaHost::class.java)?.init(cloudConfig)
                    // The global Log is switched to the newest instance's logger, so later
                    // logging, including the package-name failure path on a later call, goes
                    // through it.
                    Log.instance = cloudConfig.logger
                    // Stats (product 20246) start with the first CloudConfig, at the SDK version TaskStat reports.
                    StatManager.init(context.applicationContext, "2.3.2.1")
                    // Init work is handed to CloudConfigScheduler as the last step, after the
                    // instance is cached and its services registered.
                    CloudConfigScheduler.execute(CloudConfigInitTask(cloudConfig))
                    cloudConfig
                } else {
                    // reuse the cached instance and report settings that differ from it
                    val cloudConfig = CloudConfig.instances[cacheKey]!!.get()!!
                    // On the cached path, differing settings are only logged and never applied.
                    // Only the entity converter and entity classes below change the existing
                    // instance.
                    if (env != cloudConfig.env) {
                        // Compares the derived env, so switching ApiEnv from TEST to RELEASE under
                        // the same key only logs and keeps the cached environment.
                        cloudConfig.log(
                            "you have set different apiEnv with same cloudInstance[$productId], current env is ${cloudConfig.env}"
                        )
                    }
                    // A new OkHttpClientAdapter is built on every call, so this message appears on
                    // reuse unless the adapter's equals treats two adapters as equal.
                    if (builder.httpClient != cloudConfig.getService(HttpClient::class.java)) {
                        cloudConfig.log("you have reset httpClient with cloudInstance[$productId]")
                    }
                    // Null builder values are skipped and only a set value that differs from the
                    // registered service is reported; the statistic handler, retry policy and
                    // network callback checks follow the same pattern.
                    if (exceptionHandler != null && exceptionHandler != cloudConfig.getService(
                            ExceptionHandler::class.java
                        )
                    ) {
                        cloudConfig.log(
                            "you have reset ExceptionHandler with cloudInstance[$productId]"
                        )
                    }
                    if (statisticHandler != null && statisticHandler != cloudConfig.getService(
                            StatisticHandler::class.java
                        )
                    ) {
                        cloudConfig.log(
                            "you have reset StatisticHandler with cloudInstance[$productId]"
                        )
                    }
                    if (retryPolicy != null && retryPolicy != cloudConfig.getService(
                            RetryPolicy::class.java
                        )
                    ) {
                        cloudConfig.log(
                            "you have reset IRetryPolicy with cloudInstance[$productId]"
                        )
                    }
                    if (networkCallback != null && networkCallback != cloudConfig.getService(
                            NetworkCallback::class.java
                        )
                    ) {
                        cloudConfig.log(
                            "you have reset INetworkCallback with cloudInstance[$productId]"
                        )
                    }
                    // The three factory checks have no null guard, so any mismatch, including one
                    // side being null, is reported.
                    if (dataProviderFactory != cloudConfig.dataProviderFactory) {
                        cloudConfig.log("you have set different dataProviderFactory with same cloudInstance[$productId]..")
                    }
                    if (entityConverterFactory != cloudConfig.entityConverterFactory) {
                        cloudConfig.log("you have set different entityConverterFactory with same cloudInstance[$productId]..")
                    }
                    if (entityAdaptFactories != cloudConfig.entityAdaptFactories) {
                        cloudConfig.log("you have set different entityAdaptFactories with same cloudInstance[$productId]..")
                    }
                    // On reuse, a converter is added only when it differs from the default and
                    // there are entity classes to bind it to.
                    if (entityConverter != EntityConverter.defaultConverter()) {
                        if (entityClasses != null && entityClasses!!.isNotEmpty()) {
                            cloudConfig.addEntityConverter(
                                entityConverter,
                                *(entityClasses as Array<Class<*>>)
                            )
                        }
                    }
                    // Entity classes from this call are added to the cached instance.
                    cloudConfig.addEntityClasses(entityClasses)
                    // The returned instance keeps its original services and settings, apart from
                    // converters and entity classes added above.
                    cloudConfig.logger.log("CloudConfig", "use cached cloudConfig Instance...")
                    cloudConfig
                }
            }
        } else {
            // With a null result the also block is skipped, so no header hooks are added to the
            // center.
            null
        }?.also { it ->
            center.addResponseHeaderInterceptors(ResponseHeaderInterceptor(it, center, cloudProductId))
            // Both hooks are bound to the chosen instance, new or cached; the response interceptor
            // also receives the center and the product id.
            center.addRequestHeaderHandle(RequestHeaderHandle(it))
        }
    }
}
