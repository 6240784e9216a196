/*
 * Robolectric tests that build DnsManager over a local DnsServer and a one-thread executor, then
 * check the component, header hooks and lookups it registers on HeyCenter. manager() and drain()
 * wait for queued background work. served() counts the server's requests per path, which shows
 * whether an answer came from the network or from stored state. tearDown empties the static
 * listener and command lists so nothing carries over between tests.
 */
package app.dns.union

import android.os.Build
import android.util.Base64
import app.dns.common.device.DeviceCarrierInfo
import app.dns.common.model.DnsType
import app.net.common.service.DnsComponent
import com.heytap.common.Logger
import com.heytap.common.component.Device
import com.heytap.common.interceptor.LookupRequest
import com.heytap.httpdns.address.DnsIndex
import com.heytap.httpdns.allnet.AllnetDnsConfig
import com.heytap.httpdns.command.GslbHandler
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.nearx.taphttp.core.HeyCenter
import dns.server.DnsServer
import httpdns.allnet.AllnetDnsResolver
import okhttp3.httpdns.IpInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class DnsManagerTest {
    /**
     * Field initializers run once per test because JUnit makes a new instance for each test
     * method, so every test gets its own server and request log.
     */
    private val server = DnsServer.start(File("src/test/resources/dnsserver"))
    private val io = Executors.newSingleThreadExecutor()
    private val context = RuntimeEnvironment.getApplication()
    private val device = DeviceCarrierInfo(context)
    private val carrier = device.carrierName().orEmpty()
    private val center = HeyCenter(context, Logger()).apply { regComponent(Device::class.java, device) }
    private val env = HttpDnsEnv("CN", server.url())
    private val db = DnsDatabase(context)
    private val sp = context.getSharedPreferences("dns", 0)
    private val config = HttpDnsConfig(true, "app1", "1.0", "a1", true, listOf("union.test", "old.test", "none.test"))

    private fun manager(allnet: Boolean = false) =
        DnsManager(center, env, config, AllnetDnsConfig(allnet, "id", "key", "secret"), db, sp, null, io).also { drain() }

    /**
     * Submits an empty task and blocks on its future; with a single thread, every task queued
     * earlier has finished by the time get() returns.
     */
    private fun drain() = io.submit {}.get()

    private fun lookup(host: String) = center.lookup(LookupRequest(DnsIndex(host, 443)))

    private fun served(path: String) = server.requests.filter { it.path == path }

    @After
    fun tearDown() {
        server.stop()
        io.shutdown()
        db.close()
        IpListNotifier.listeners.clear()
        GslbHandler.commands.clear()
    }

    @Test
    fun setUpRegistersComponentAndAnswersFromWhiteList() {
        val dns = manager()
        assertSame(dns, center.getComponent(DnsComponent::class.java))
        assertTrue(dns.shouldUseHttpDns("union.test"))
        assertFalse(dns.shouldUseHttpDns("listed.test"))
        // The first forced refresh fetches /whitelist and adds listed.test. A non-forced refresh
        // right after returns false, and a second manager already knows listed.test, so the one
        // request counted below is all the server saw.
        assertTrue(dns.refreshIfNeeded(true, true))
        assertTrue(dns.shouldUseHttpDns("listed.test"))
        assertFalse(dns.refreshIfNeeded(false, true))
        assertTrue(manager().shouldUseHttpDns("listed.test"))
        assertEquals(1, served("/whitelist").size)
    }

    @Test
    fun headerHooksSendUnitSetAndRouteDataAndPassGslb() {
        manager()
        db.updateDomainUnit(DomainUnitEntity("unit-b", 0, "h.test", "a1", "WIFI"))
        val headers = center.requestHeaders("https://h.test/x")
        assertEquals("unit-b", headers["TAP-SET"])
        assertEquals("", center.requestHeaders("https://other.test/")["TAP-SET"])
        assertEquals(
            listOf("1", device.networkType(), "app1", Build.VERSION.RELEASE, Build.MODEL, "1.0", "a1"),
            String(Base64.decode(headers["Route-Data"], 0)).split('\u0001')
        )
        // Setting gslb_force_local_dns_ plus the host in the shared preferences drops TAP-SET
        // entirely for that host.
        sp.edit().putBoolean("gslb_force_local_dns_h.test", true).commit()
        assertFalse("TAP-SET" in center.requestHeaders("https://h.test/x"))

        // The response hook reads TAP-GSLB through the given function, and only a non-null value
        // is queued, as host and command joined by a space, so the second call adds nothing.
        center.responseHeaders("https://h.test/x") { if (it == "TAP-GSLB") "cmd" else null }
        center.responseHeaders("https://h.test/y") { null }
        assertEquals(listOf("h.test cmd"), GslbHandler.commands)
    }

    @Test
    fun unionLookupAsksServerStoresAndNotifies() {
        manager()
        val told = mutableListOf<String>()
        IpListNotifier.listeners.add { host, ips -> told += "$host=$ips" }
        val result = lookup("union.test")
        assertEquals(listOf("10.0.0.1", "10.0.0.2"), result.ipList.map { it.ip }.sorted())
        assertTrue(result.ipList.all { it.port == 443 && it.dnUnitSet == "unit-a" })
        assertEquals("unit-a", result.request.extras["DOMAIN_UNIT_SET"])
        assertEquals(listOf("union.test=[10.0.0.1, 10.0.0.2]"), told)
        // Each address is stored twice, once with port 0 and once with the requested port, which
        // gives 0, 0, 443, 443 for two addresses.
        assertEquals(listOf(0, 0, 443, 443), db.queryAddressInfo("union.test", carrier)!!.ipList.map { it.port }.sorted())
        assertEquals("unit-a", db.queryDomainUnit("union.test", "a1")!!.dnUnitSet)
        val params = served("/v2/d").single().params
        // No unit was stored for the host beforehand, so the set parameter carries
        // special-null-set and refreshSet is true.
        assertEquals(listOf("CN", "special-null-set", "true", "a1"), listOf(params["region"], params["set"], params["refreshSet"], params["aug"]))

        assertEquals(2, lookup("union.test").ipList.size)
        assertEquals(1, served("/v2/d").size)
    }

    @Test
    fun expiredEntriesAreReturnedOnceAndRefreshedInBackground() {
        db.updateDomainUnit(DomainUnitEntity("unit-a", 0, "old.test", "a1", "WIFI"))
        db.updateAddressInfo(AddressInfo("old.test", DnsType.TYPE_HTTP.value, carrier).apply {
            ipList.add(IpInfo("old.test", DnsType.TYPE_HTTP.value, 60, carrier, "10.0.0.9", expire = 1))
        })
        manager()
        // The stale address is still returned at once while a refresh is queued on io; drain()
        // waits for it, so the next lookup sees the new answer.
        assertEquals(listOf("10.0.0.9"), lookup("old.test").ipList.map { it.ip })
        drain()
        assertEquals(listOf("10.0.0.5"), lookup("old.test").ipList.map { it.ip })
        assertEquals(listOf("10.0.0.5:0", "10.0.0.5:443"), db.queryAddressInfo("old.test", carrier)!!.ipList.map { "${it.ip}:${it.port}" }.sorted())
    }

    @Test
    fun forcedLocalAndEmptyAnswersPassTheRequestOn() {
        manager()
        // CODE_FORCE_LOCAL in the request extras yields no addresses and no server request,
        // passing the request on.
        val forced = LookupRequest(DnsIndex("union.test", 80)).apply { extras["CODE_FORCE_LOCAL"] = true }
        assertTrue(center.lookup(forced).ipList.isEmpty())
        assertTrue(served("/v2/d").isEmpty())
        val empty = lookup("none.test")
        assertEquals(0, empty.code)
        assertTrue(empty.ipList.isEmpty())
        assertEquals(1, served("/v2/d").size)
    }

    @Test
    fun allnetLookupUsesServerThenMemoryThenDatabaseWithThrottle() {
        manager(allnet = true)
        assertEquals(listOf("10.1.0.1", "10.1.0.2"), lookup("all.test").ipList.map { it.ip })
        val params = served("/httpdns/get").single().params
        val ts = params["ts"]
        // The sign is the lowercase hex MD5 of appId, appSecret, dn and ts in that order; the
        // config's key value takes no part in it.
        val md5 = MessageDigest.getInstance("MD5").digest("appId=id&appSecret=secret&dn=all.test&ts=$ts".toByteArray())
        assertEquals(md5.joinToString("") { "%02x".format(it) }, params["sign"])
        assertEquals(listOf("all.test", "id", "http://all.test", "json"), listOf(params["dn"], params["appId"], params["uri"], params["f"]))
        // The second lookup is answered from memory. After drain() a new manager, whose memory is
        // empty, answers from the database, so the server is still asked only once.
        assertEquals(2, lookup("all.test").ipList.size)
        drain()
        manager(allnet = true)
        assertEquals(2, lookup("all.test").ipList.size)
        assertEquals(1, served("/httpdns/get").size)

        // A host with no answer is asked for once; the repeat lookup makes no request, so the
        // total rises only to 2.
        assertTrue(lookup("gone.test").ipList.isEmpty())
        assertTrue(lookup("gone.test").ipList.isEmpty())
        assertEquals(2, served("/httpdns/get").size)
    }

    @Test
    fun parseExtDnsDataRules() {
        val resolver = AllnetDnsResolver("p.test", env, DeviceResource(context, Logger(), sp, device, io), db)
        fun parse(body: String?) = resolver.parseExtDnsData("p.test", body)
        assertEquals("empty body", parse(null).msg)
        assertEquals(-1, parse("""{"version":1}""").ret)
        assertEquals(-1, parse("""{"ret":0,"version":1,"result":{"ttl":0,"ip":"1.1.1.1"}}""").ret)
        val noResult = parse("""{"ret":3,"version":1,"errmsg":"bad"}""")
        assertEquals(listOf(3, "bad", 0), listOf(noResult.ret, noResult.msg, noResult.list.size))
        // Empty pieces of the comma-separated ip field are skipped, so four pieces give two
        // addresses. The three flags are read as given, and msg stays null on success.
        val full = parse("""{"ret":0,"version":2,"result":{"ttl":60,"ip":"1.1.1.1,,2.2.2.2,","white":true,"black":true,"ecFilter":true}}""")
        assertEquals(listOf("1.1.1.1", "2.2.2.2"), full.list.map { it.ip })
        assertTrue(full.white && full.black && full.ecFilter)
        assertNull(full.msg)
    }
}
