/*
 * Tests RetryStub's hooks on a HeyCenter whose DnsManager has white.test on its inner white list.
 * The cases cover rebuilding requests after 389 and 399 answers, taking redirect and retry flags
 * from the request tag or from the client, choosing a retry route, evicting pooled connections,
 * and deciding whether a failed connect is retried. The DnsManager gets an empty DNS server URL,
 * and its start-up work is drained on the single-thread executor before any test runs. tearDown
 * stops the executor and closes the database.
 */
package app.cloudconfig

import app.dns.common.device.DeviceCarrierInfo
import app.dns.union.DnsDatabase
import app.dns.union.DnsManager
import app.dns.union.HttpDnsConfig
import app.dns.union.HttpDnsEnv
import app.net.common.request.FlagState
import app.net.common.request.RequestTag
import app.net.retry.RetryListHolder
import com.heytap.common.Logger
import com.heytap.common.component.Device
import com.heytap.httpdns.allnet.AllnetDnsConfig
import com.heytap.nearx.okhttp3.Address
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.HttpUrl
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.tap.bq
import com.heytap.nearx.tap.br
import com.heytap.nearx.tap.bs
import com.heytap.nearx.taphttp.core.HeyCenter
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
import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class RetryStubTest {
    private val context = RuntimeEnvironment.getApplication()
    private val center = HeyCenter(context, Logger()).apply { regComponent(Device::class.java, DeviceCarrierInfo(context)) }
    private val db = DnsDatabase(context)
    private val io = Executors.newSingleThreadExecutor()
    /**
     * Waiting with get on an empty task returns only after all work that DnsManager queued on the
     * single-thread executor during construction has run.
     */
    private val dns = DnsManager(
        center, HttpDnsEnv("CN", ""), HttpDnsConfig(innerWhiteList = listOf("white.test")), AllnetDnsConfig(),
        db, context.getSharedPreferences("dns", 0), null, io
    ).also { io.submit {}.get() }

    @After
    fun tearDown() {
        io.shutdown()
        db.close()
    }

    /**
     * Every request built here carries a RequestTag. The optional header presets TAP-RETRY-IP on
     * the request itself, which selectRetryRoute reads.
     */
    private fun request(host: String, tag: RequestTag = RequestTag(), header: String? = null) =
        Request.Builder().url("https://$host/").tag(RequestTag::class.java, tag).apply { header?.let { header("TAP-RETRY-IP", it) } }.build()

    /**
     * The response has no headers unless retryIp is given, in which case TAP-RETRY-IP is its only
     * header.
     */
    private fun response(request: Request, code: Int, retryIp: String? = null) =
        Response(request, code, listOfNotNull(retryIp?.let { "TAP-RETRY-IP" to it }).toMap())

    /**
     * Calls retryOnConnectFailure with an empty Call and a chain that only returns the request.
     * The exception defaults to an IOException with the message "failed to connect".
     */
    private fun retry(request: Request, e: IOException = IOException("failed to connect")) =
        RetryStub.retryOnConnectFailure(object : Call {}, center, object : Interceptor.Chain { override fun request() = request }, e)

    @Test
    fun code389WhiteListsHostAndRetriesOnce() {
        val request = request("new.test")
        // The first 389 for a host returns the same request for one retry and adds the host to the
        // HTTP-DNS white list stored in the database. A second 389 for that host gets null, as
        // does a 500.
        assertSame(request, RetryStub.buildRetryRequest(center, null, null, response(request, 389)))
        assertTrue(dns.shouldUseHttpDns("new.test"))
        assertEquals(listOf("new.test"), db.queryWhiteList())
        assertNull(RetryStub.buildRetryRequest(center, null, null, response(request, 389)))
        assertNull(RetryStub.buildRetryRequest(center, null, null, response(request, 500)))
    }

    @Test
    fun code399PicksRetryIpAndSetsHeaders() {
        val route = Route(Address(HttpUrl("https://a.test/")), Proxy.NO_PROXY, InetSocketAddress("10.9.9.9", 443))
        val followUp = RetryStub.buildRetryRequest(center, null, route, response(request("a.test"), 399, "10.0.0.7, ,10.0.0.8"))!!
        assertTrue(followUp.header("TAP-RETRY-IP") in setOf("10.0.0.7", "10.0.0.8"))
        assertEquals(listOf("10.9.9.9", "TRUE"), listOf(followUp.header("Last-Ip"), followUp.header("MAX-RETRY")))
        // With only blank entries, neither a retry IP nor Last-Ip is set, yet a follow-up is still
        // built with MAX-RETRY TRUE.
        val bare = RetryStub.buildRetryRequest(center, null, route, response(request("a.test"), 399, " , "))!!
        assertEquals(listOf(null, null, "TRUE"), listOf("TAP-RETRY-IP", "Last-Ip", "MAX-RETRY").map { bare.header(it) })
    }

    @Test
    fun tagFlagsWinAndNoneFallsBackToClient() {
        val client = OkHttpClient(true, true)
        // All three tag flags set to FALSE override a client that has both flags on.
        val off = request("a.test", RequestTag(FlagState.FALSE, FlagState.FALSE, FlagState.FALSE))
        assertFalse(RetryStub.shouldFollowRedirects(off, client) || RetryStub.shouldFollowSslRedirects(off, client) ||
            RetryStub.shouldRetryOnConnectionFailure(off, client))
        // A tag left at its defaults defers to the client, and so does a request with no tag at
        // all. OkHttpClient(true, false) shows that the second client flag decides retry on
        // connection failure.
        val none = request("a.test")
        assertTrue(RetryStub.shouldFollowRedirects(none, client) && RetryStub.shouldFollowSslRedirects(none, client) &&
            RetryStub.shouldRetryOnConnectionFailure(none, client))
        assertFalse(RetryStub.shouldRetryOnConnectionFailure(none, OkHttpClient(true, false)))
        assertTrue(RetryStub.shouldRetryOnConnectionFailure(Request.Builder().url("https://a.test/").build(), client))
        // A tag flag of TRUE wins even over a client with both flags off.
        assertTrue(RetryStub.shouldFollowRedirects(request("a.test", RequestTag(FlagState.TRUE)), OkHttpClient(false, false)))
    }

    @Test
    fun retryRouteGoesToFirstRetryIpOnce() {
        val address = Address(HttpUrl("https://a.test/"))
        val proxied = Route(address, Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 0)), InetSocketAddress("127.0.0.1", 0))
        val direct = Route(address, Proxy.NO_PROXY, InetSocketAddress("127.0.0.1", 8443))
        val request = request("a.test", RequestTag(retryCode = 399), "10.0.0.7,10.0.0.8")
        val routes = RetryStub.selectRetryRoute(request, br.a(listOf(direct, proxied)), null)!!.c()
        assertEquals(InetSocketAddress("10.0.0.7", 8443), routes[0].socketAddress())
        assertSame(proxied, routes[1])
        // Given a single route instead of a selection, the 399-tagged request makes
        // selectRetryRoute throw InterruptedIOException, while an untagged request just gets null.
        assertTrue(runCatching { RetryStub.selectRetryRoute(request, null, direct) }.exceptionOrNull() is InterruptedIOException)
        assertNull(RetryStub.selectRetryRoute(request("a.test"), null, direct))
    }

    @Test
    fun failuresAndServerErrorsEvictTheAddress() {
        val client = OkHttpClient(true, true)
        val address = Address(HttpUrl("https://a.test/"))
        // Two pooled connections to one address let the counts below show whether an eviction
        // happened.
        val pool = client.connectionPool().apply { repeat(2) { put(address) } }
        // An IllegalStateException and a 404 both leave the two connections in place, while a
        // plain IOException removes both. After each refill, a bq failure and then a 503 also
        // leave the pool empty.
        RetryStub.evictOnFailure(IllegalStateException(), client, bs(address))
        RetryStub.evictOnServerError(response(request("a.test"), 404), client, address)
        assertEquals(2, pool.connectionCount())
        RetryStub.evictOnFailure(IOException(), client, bs(address))
        assertEquals(0, pool.connectionCount())
        pool.put(address)
        RetryStub.evictOnFailure(bq("route"), client, bs(address))
        pool.put(address)
        RetryStub.evictOnServerError(response(request("a.test"), 503), client, address)
        assertEquals(0, pool.connectionCount())
    }

    @Test
    fun connectFailureRetriesUpToLimit() {
        val white = request("white.test")
        // For a white-listed host, an UnknownHostException is retried once, but a second failure
        // on the same request is not.
        assertTrue(retry(white, UnknownHostException()))
        assertFalse(retry(white))
        // A fresh request failing with "reset" is not retried, and neither is a host off the white
        // list while no retry list is registered.
        assertFalse(retry(request("white.test"), IOException("reset")))
        assertFalse(retry(request("other.test")))

        // Once a RetryListHolder is registered on the center, a retry entry for other.test decides
        // how often that host's connect failures are retried.
        val holder = RetryListHolder()
        center.regComponent(RetryListHolder::class.java, holder)
        fun limit(count: String): Int {
            holder.retryEntities = listOf(RetryListHolder.RetryEntity("other.test", count))
            val request = request("other.test")
            // Counts how many retries in a row one request is granted, stopping at the first
            // refusal or after five.
            return generateSequence { retry(request).takeIf { it } }.take(5).count()
        }
        // Worked results: a count of "5" gives 2 retries, "x" gives 1, "-1" gives 0 and "1" gives
        // 1.
        assertEquals(listOf(2, 1, 0, 1), listOf("5", "x", "-1", "1").map { limit(it) })
    }
}
