/*
 * Tests CloudConfigFactory.getOrCreateCloudConfig against a local config server. The cases cover a
 * blank product id yielding null, instances being cached per product id with their service
 * implementations wired in, the init task fetching and applying configs, header hooks that report
 * versions and trigger checks, the stats manager starting once, and config codes following the
 * IPv6 and trace switches. Each test shares one HeyCenter with its server. The check URL goes in
 * through a system property, which tearDown clears.
 */
package app.cloudconfig

import android.util.Log
import app.config.update.util.ContextUtil
import app.core.ConfigRegistry
import app.dns.union.EnvConfig.ApiEnv
import app.nearx.cloudconfig.CloudConfig
import app.nearx.cloudconfig.api.AreaHost
import app.nearx.cloudconfig.api.ExceptionHandler
import app.nearx.cloudconfig.api.StatisticHandler
import app.nearx.cloudconfig.retry.RetryPolicy
import app.nearx.cloudconfig.retry.RetryPolicyDefault
import app.nearx.net.HttpClient
import app.task.stat.StatManager
import cloudconfig.server.ConfigServer
import com.heytap.common.Logger
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.taphttp.core.HeyCenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import app.nearx.cloudconfig.util.Log as CloudLog
import app.util.Logger as AppLogger

@RunWith(RobolectricTestRunner::class)
class CloudConfigFactoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val center = HeyCenter(context, Logger())
    /**
     * JUnit creates a new instance for each test, so each test gets a fresh server, which tearDown
     * stops.
     */
    private val server = ConfigServer.start(ContextUtil.appKey(context))

    private fun heyConfig(id: String, env: ApiEnv = ApiEnv.TEST, ipv6: Boolean = true, trace: Boolean = false) =
        HeyConfig(id, env, logLevel = Log.VERBOSE, iPv6Config = HeyConfig.IPv6Config(ipv6),
            appTraceConfig = HeyConfig.AppTraceConfig(trace))

    private fun file(text: String) = File.createTempFile("config", ".json").apply { writeText(text) }

    private fun waitFor(condition: () -> Boolean) {
        // Polls up to 100 times at 100 ms; the final assert fails the test if the condition still
        // does not hold after about 10 seconds.
        for (i in 0 until 100) if (!condition()) Thread.sleep(100)
        assertTrue(condition())
    }

    /**
     * A config counts as ready once its checker exists, which the helpers below need before they
     * read storage through it.
     */
    private fun ready(config: CloudConfig) = waitFor { config.checker != null }

    /**
     * Lists stored configs as "id@version"; for example, CommonConfigEntity stored at version 1
     * gives "CommonConfigEntity@1".
     */
    private fun stored(config: CloudConfig) = config.checker!!.dirConfig.listLocalConfigs().map { "${it.configId}@${it.version}" }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("cloudconfig.url.test")
    }

    @Test
    fun blankProductIdGivesNullAndAddsNoHooks() {
        // A product id of a single space counts as blank: no instance is made, and the empty
        // header map shows that no header hook was added to the center.
        assertNull(CloudConfigFactory.getOrCreateCloudConfig(center, heyConfig(" ")))
        assertEquals(emptyMap<String, String>(), center.requestHeaders("http://a.test/"))
    }

    @Test
    fun newInstanceGetsItsServicesAndIsReusedForTheSameKey() {
        System.setProperty("cloudconfig.url.test", server.checkUpdateUrl())
        val config = CloudConfigFactory.getOrCreateCloudConfig(center, heyConfig("p1"))!!
        assertTrue(config.getService(StatisticHandler::class.java) is StatisticHandlerImpl)
        assertTrue(config.getService(ExceptionHandler::class.java) is ExceptionHandlerImpl)
        assertTrue(config.getService(HttpClient::class.java) is OkHttpClientAdapter)
        assertTrue(config.getService(RetryPolicy::class.java) is RetryPolicyDefault)
        // With the TEST env, the area host is the URL from the system property set above.
        assertEquals(server.checkUpdateUrl(), config.getService(AreaHost::class.java)!!.host())
        assertSame(config.logger, CloudLog.instance)
        ready(config)

        // Asking again with the same product id but the RELEASE env returns the cached instance.
        // The log lines show the env mismatch was noticed and the cache was used, and that the
        // HTTP client was not reset.
        assertSame(config, CloudConfigFactory.getOrCreateCloudConfig(center, heyConfig("p1", ApiEnv.RELEASE)))
        val logs = ShadowLog.getLogsForTag("NearX.CloudConfig(p1)").map { it.msg }
        assertTrue(logs.any { it.contains("different apiEnv") } && logs.any { it.contains("use cached") })
        assertTrue(logs.none { it.contains("reset httpClient") })
    }

    @Test
    fun initTaskFetchesListsAndAppliesTheConfigs() {
        System.setProperty("cloudconfig.url.test", server.checkUpdateUrl())
        server.put("IPv6ConfigEntity", 2, 2, false, file("{\"useIpv6\": false}"))
        server.put("CommonConfigEntity", 2, 1, false, file("{}"))
        val heyConfig = heyConfig("p2")
        val config = CloudConfigFactory.getOrCreateCloudConfig(center, heyConfig)!!
        ready(config)
        waitFor { stored(config).size == 2 }

        assertEquals(setOf("IPv6ConfigEntity@2", "CommonConfigEntity@1"), stored(config).toSet())
        // The product version equals the larger of the stored versions here: IPv6ConfigEntity@2
        // beats CommonConfigEntity@1.
        assertEquals(2, config.checker!!.dirConfig.productVersion)
        // The delivered IPv6ConfigEntity has useIpv6 false, which turns the switcher off on the
        // same HeyConfig object that was passed in.
        assertEquals(false, heyConfig.iPv6Config.useIpv6Switcher)
    }

    @Test
    fun headerHooksTellTheVersionAndCheckOnANewerOne() {
        System.setProperty("cloudconfig.url.test", server.checkUpdateUrl())
        server.put("CommonConfigEntity", 2, 1, false, file("{}"))
        // With the IPv6 switch off and tracing off, each product's codes hold only
        // CommonConfigEntity, as the last case of the interceptor test shows.
        val (config, other) = listOf("p3", "p4").map { CloudConfigFactory.getOrCreateCloudConfig(center, heyConfig(it, ipv6 = false))!! }
        listOf(config, other).forEach { ready(it); waitFor { stored(it) == listOf("CommonConfigEntity@1") } }
        // The request header joins both products as "id:version" pairs separated by commas, in
        // creation order: p3 and p4, both at 1.
        assertEquals(mapOf(CLOUD_CONFIG_HEADER to "p3:1,p4:1"), center.requestHeaders("http://a.test/"))

        server.put("CommonConfigEntity", 2, 4, false, file("{}"))
        // The response header names p3 at 4, with an unknown product before it and a space after
        // the comma. This makes p3 check and fetch version 4, while p4 is not named and stays at
        // 1.
        center.responseHeaders("http://a.test/") { if (it == CLOUD_CONFIG_HEADER) "other:9, p3:4" else null }
        waitFor { stored(config) == listOf("CommonConfigEntity@4") }
        assertEquals(mapOf(CLOUD_CONFIG_HEADER to "p3:4,p4:1"), center.requestHeaders("http://a.test/"))
    }

    @Test
    fun statManagerStartsOnceAndHearsItsProductsConfig() {
        // Resetting the StatManager singleton and clearing the callbacks for product 20246 makes
        // the count below depend on this test alone.
        StatManager.setInstance(null)
        ConfigRegistry.get(context, 20246).callbacks.clear()
        // Two products are created, but only one callback ends up registered for product 20246, so
        // the stats manager started once. Only the last config, for 20246, is kept.
        val config = listOf("p5", "20246").map { CloudConfigFactory.getOrCreateCloudConfig(center, heyConfig(it))!! }.last()
        // Delivering a CommonConfigEntity with sample_ratio 30 to product 20246 reaches the stats
        // manager, which logs the config as a map.
        config.deliver("CommonConfigEntity", file("{\"sample_ratio\": 30}").path)
        assertEquals(1, ConfigRegistry.get(context, 20246).callbacks.size)
        assertTrue(AppLogger.logBuffer.contains("StatManager: stats config {sample_ratio=30}"))
    }

    @Test
    fun interceptorFollowsTheIpv6AndTraceSwitches() {
        val ipv6Off = file("{\"useIpv6\": false}")
        val traceOn = file("{\"enable\": true}")
        // Keys are (ipv6, trace) switch pairs. In all four cases, IPv6ConfigEntity comes first
        // when IPv6 is on, b_2 next when tracing is on, and CommonConfigEntity last.
        val expected = mapOf(
            (true to true) to listOf("IPv6ConfigEntity", "b_2", "CommonConfigEntity"),
            (true to false) to listOf("IPv6ConfigEntity", "CommonConfigEntity"),
            (false to true) to listOf("b_2", "CommonConfigEntity"),
            (false to false) to listOf("CommonConfigEntity")
        )
        expected.forEach { (switches, codes) ->
            val heyConfig = heyConfig("p-${switches.first}-${switches.second}", ApiEnv.RELEASE, switches.first, switches.second)
            val config = CloudConfigFactory.getOrCreateCloudConfig(center, heyConfig)!!
            ready(config)
            assertEquals(codes, config.configCodes())
            config.deliver("IPv6ConfigEntity", ipv6Off.path)
            config.deliver("b_2", traceOn.path)
            // the IPv6 switcher is turned off only by an IPv6 interceptor, tracing stays on only with a trace one
            assertEquals(false to switches.second, heyConfig.iPv6Config.useIpv6Switcher to heyConfig.appTraceConfig.enabled)
        }
    }
}
