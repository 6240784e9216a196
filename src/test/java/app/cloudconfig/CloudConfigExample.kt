/*
 * Runs one end-to-end pass over a single HeyCenter. It starts a local config server that publishes
 * two configs, plus a local DNS server, then creates the cloud config for product "example" and
 * waits until both configs are stored. Next it builds a DnsManager on the same center and resolves
 * the white-listed host union.test. Last, it asks RetryStub for the follow-up to a 399 answer.
 * Results are printed, not asserted, and the executor and both servers are stopped at the end.
 */
package app.cloudconfig

import app.config.update.util.ContextUtil
import app.dns.common.device.DeviceCarrierInfo
import app.dns.union.DnsDatabase
import app.dns.union.DnsManager
import app.dns.union.EnvConfig.ApiEnv
import app.dns.union.HttpDnsConfig
import app.dns.union.HttpDnsEnv
import app.net.common.request.RequestTag
import cloudconfig.server.ConfigServer
import com.heytap.common.Logger
import com.heytap.common.component.Device
import com.heytap.common.interceptor.LookupRequest
import com.heytap.httpdns.address.DnsIndex
import com.heytap.httpdns.allnet.AllnetDnsConfig
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp3.Address
import com.heytap.nearx.okhttp3.HttpUrl
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.taphttp.core.HeyCenter
import dns.server.DnsServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.Executors

/**
 * The README example (not one of the tests): cloud config, HTTP-DNS and the retry hook on one HeyCenter,
 * against the local config-server and DNS-server stand-ins.
 *     mvn -q test -Dtest=CloudConfigExample 2>/dev/null
 */
@RunWith(RobolectricTestRunner::class)
class CloudConfigExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        // The stand-in config server publishes two configs; the test env's server is a setting.
        val configServer = ConfigServer.start(ContextUtil.appKey(context))
        configServer.put("CommonConfigEntity", 2, 1, false, File.createTempFile("common", ".json").apply { writeText("{}") })
        configServer.put("IPv6ConfigEntity", 2, 3, false, File.createTempFile("ipv6", ".json").apply { writeText("{\"useIpv6\": false}") })
        // The test-environment check URL is read from this system property, so it has to be set
        // before the cloud config is created below.
        System.setProperty("cloudconfig.url.test", configServer.checkUpdateUrl())
        val dnsServer = DnsServer.start(File("src/test/resources/dnsserver"))

        val center = HeyCenter(context, Logger()).apply { regComponent(Device::class.java, DeviceCarrierInfo(context)) }
        val heyConfig = HeyConfig("example", ApiEnv.TEST, iPv6Config = HeyConfig.IPv6Config(useIpv6Switcher = true))
        val cloudConfig = CloudConfigFactory.getOrCreateCloudConfig(center, heyConfig)!!
        println("CloudConfig for product ${cloudConfig.productId}, configs ${cloudConfig.configCodes()}, server ${configServer.checkUpdateUrl()}")
        // Polls up to 100 times at 100 ms, about 10 seconds, until both published configs are
        // stored locally. If they never arrive it still moves on, so the prints below may show
        // fewer configs.
        for (i in 0 until 100) {
            if ((cloudConfig.checker?.dirConfig?.listLocalConfigs()?.size ?: 0) == 2) break
            Thread.sleep(100)
        }
        val storage = cloudConfig.checker!!.dirConfig
        println("fetched and stored: ${storage.listLocalConfigs()}, product version ${storage.productVersion}")
        println("IPv6 switcher after the delivered IPv6ConfigEntity: ${heyConfig.iPv6Config.useIpv6Switcher}")

        val io = Executors.newSingleThreadExecutor()
        // The object itself is not kept; only its construction on this center, this executor and
        // this white list matters for the lookup below.
        DnsManager(
            center, HttpDnsEnv("CN", dnsServer.url()), HttpDnsConfig(innerWhiteList = listOf("union.test")),
            AllnetDnsConfig(), DnsDatabase(context), context.getSharedPreferences("dns", 0), null, io
        )
        // The executor runs one task at a time, so waiting on this empty task returns only after
        // every task DnsManager queued during construction has finished.
        io.submit {}.get()
        val ips = center.lookup(LookupRequest(DnsIndex("union.test", 443))).ipList.map { "${it.ip}:${it.port}" }
        println("union.test resolved by the DNS stand-in at ${dnsServer.url()}: $ips")
        println("request headers for https://union.test/: ${center.requestHeaders("https://union.test/")}")

        val request = Request.Builder().url("https://union.test/").tag(RequestTag::class.java, RequestTag()).build()
        val route = Route(Address(HttpUrl("https://union.test/")), Proxy.NO_PROXY, InetSocketAddress("10.0.0.1", 443))
        val followUp = RetryStub.buildRetryRequest(center, null, route, Response(request, 399, mapOf("TAP-RETRY-IP" to "10.0.0.2")))
        println("answer 399 with TAP-RETRY-IP 10.0.0.2 -> retry with " +
            listOf("TAP-RETRY-IP", "Last-Ip", "MAX-RETRY").associateWith { followUp?.header(it) })
        // Without these calls, the executor thread and both servers would outlive the run.
        io.shutdown()
        dnsServer.stop()
        configServer.stop()
    }
}
