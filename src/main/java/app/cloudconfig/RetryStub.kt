package app.cloudconfig

import app.core.common.util.TextUtil
import app.net.common.CacheProvider
import app.net.common.request.FlagState
import app.net.common.request.RequestTag
import app.net.common.service.DnsComponent
import app.net.common.service.UrlParser
import app.net.common.util.RandomIndex
import app.dns.union.DnsManager
import app.net.dns.allnet.AllnetDnsHelper
import app.net.retry.RetryListHolder
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.tap.aj
import com.heytap.nearx.tap.al
import com.heytap.nearx.tap.ap
import com.heytap.nearx.tap.bq
import com.heytap.nearx.tap.br
import com.heytap.nearx.tap.bs
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException

/**
 * 重试相关逻辑，提供统一的入口。
 */
class RetryStub {

    companion object {

        /**
         * Returns the request to send again for status 389 or 399, and null for any other status,
         * which means no retry.
         */
        @JvmStatic
        fun buildRetryRequest(
            center: HeyCenter?,
            streamAllocation: bs?,
            route: Route?,
            userResponse: Response
        ): Request? {
            val logger = center?.getLogger()
            var followUp = userResponse.request()
            val dnsComponent = center?.getComponent(DnsComponent::class.java)

            when (val responseCode = userResponse.code) {
                // 389：把域名记入白名单，且只重试一次
                389 -> {
                    if (dnsComponent != null) {
                        val hostName = followUp.url().host()
                        val hostFilter = (dnsComponent as DnsManager).hostFilter
                        hostFilter.domainStore.save(listOf(DomainWhiteEntity(hostName)))
                        val cache = (hostFilter.cacheProvider() as CacheProvider).cache()
                        // The cached list is read with !!, so a missing cache entry throws
                        // NullPointerException. The host is appended without checking whether it
                        // is already in the list.
                        val hostNameList = cache.read<List<DomainWhiteEntity>?>("white_domain_cache_key")!!.toMutableList()
                        hostNameList.add(DomainWhiteEntity(hostName))
                        cache.write("white_domain_cache_key", hostNameList)
                    }

                    val requestTag = followUp.tag(RequestTag::class.java)
                    val retryCounter = requestTag?.retryCounter
                    // A second 389 on the same tag returns null. A request without a RequestTag
                    // has no counter, so it always takes the else branch and gets its own request
                    // back.
                    if (retryCounter != null && TextUtil.orZero(retryCounter.count) > 0) {
                        logger?.e("RetryStub", "389 retry just only once")
                        followUp = null
                    } else {
                        // Setting the count to 1 here is what makes the next 389 for this tag
                        // stop.
                        retryCounter?.count = 1
                        streamAllocation?.e()
                        logger?.d("RetryStub", "$responseCode code clear the connection")
                    }
                }

                // 399：换用响应头 TAP-RETRY-IP 中随机选出的 IP 重试
                399 -> {
                    var retryIp: String? = null
                    val retryIps = userResponse.header("TAP-RETRY-IP")
                    if (!retryIps.isNullOrEmpty()) {
                        val list = retryIps.split(",").filter { TextUtil.isNotEmpty(it) && it.trim().isNotEmpty() }
                        if (list.isNotEmpty()) {
                            val index = RandomIndex.nextIndex(list.size)
                            retryIp = list[index]
                        }
                    }
                    val requestBuilder = followUp.newBuilder()
                    // Last-Ip is set only when a retry IP was chosen. TAP-RETRY-IP is then
                    // overwritten with that single IP, which is the first entry selectRetryRoute
                    // reads later.
                    if (!retryIp.isNullOrEmpty()) {
                        route?.socketAddress()?.address?.hostAddress?.let {
                            requestBuilder.header("Last-Ip", it)
                        }
                        requestBuilder.header("TAP-RETRY-IP", retryIp)
                    }
                    // MAX-RETRY is added even when the header offered no usable IP.
                    requestBuilder.header("MAX-RETRY", "TRUE")
                    streamAllocation?.e()
                    logger?.d("RetryStub", "$responseCode code clear the connection")
                    followUp = requestBuilder.build()
                }

                else -> followUp = null
            }
            return followUp
        }


        @JvmStatic
        fun shouldFollowRedirects(request: Request, client: OkHttpClient): Boolean {
            // A TRUE or FALSE flag on the request tag overrides the client. NONE, or no tag, falls
            // back to the client's setting.
            val followRedirects = request.tag(RequestTag::class.java)?.followRedirects ?: FlagState.NONE
            return if (followRedirects != FlagState.NONE) {
                followRedirects == FlagState.TRUE
            } else {
                client.followRedirects()
            }
        }

        @JvmStatic
        fun shouldRetryOnConnectionFailure(request: Request, client: OkHttpClient): Boolean {
            // Same three-state rule as redirects, but the flag comes from al.a(request) instead of
            // the RequestTag.
            val retryOnFailure = al.a(request)?.retryOnFailure ?: FlagState.NONE
            return if (retryOnFailure != FlagState.NONE) {
                retryOnFailure == FlagState.TRUE
            } else {
                client.retryOnConnectionFailure()
            }
        }

        /**
         * Acts only when the tag's retryCode is 399, and then points every candidate route at the
         * first IP in TAP-RETRY-IP. It returns null when there is nothing to redirect.
         */
        fun selectRetryRoute(
            request: Request,
            routeSelection: br.a?,
            route: Route?
        ): br.a? {
            val retryCode = request.tag(RequestTag::class.java)?.retryCode
            if (retryCode != null && retryCode == 399) {
                val retryIps = request.header("TAP-RETRY-IP")
                val routeRetry = request.tag(RequestTag::class.java)?.routeRetry
                // A routeRetry count already above 0 aborts with InterruptedIOException, so the
                // 399 route override is used once per tag. Without a routeRetry object there is no
                // such limit.
                if (routeRetry != null && routeRetry.count > 0) {
                    throw InterruptedIOException("399 cant't retry more than once")
                }
                routeRetry?.count = 1
                val routeList = retryIps?.split(",".toRegex())?.let { ipList ->
                    val ip = ipList.firstOrNull()
                    if (ip != null && TextUtil.isNotEmpty(ip)) {
                        routeSelection?.c()?.map { item ->
                            resolveRouteAddress(item, ip)
                        } ?: route?.let { listOf(resolveRouteAddress(it, ip)) }
                    } else {
                        null
                    }
                }
                return if (routeList.isNullOrEmpty()) null else br.a(routeList)
            }
            return null
        }

        @JvmStatic
        fun evictOnFailure(exception: Exception, okHttpClient: OkHttpClient, streamAllocation: bs?) {
            // Only bq and IOException lead to eviction; any other exception leaves the pool
            // untouched.
            if (exception !is bq && exception !is IOException) {
                return
            }
            streamAllocation?.a?.let {
                okHttpClient.connectionPool().evict(it)
            }
        }

        @JvmStatic
        fun evictOnServerError(response: Response?, okHttpClient: OkHttpClient, address: com.heytap.nearx.okhttp3.Address?) {
            // Any status of 500 or more, with a known address, triggers evict on the client's
            // pool.
            if (response != null && response.code >= 500 && address != null) {
                okHttpClient.connectionPool().evict(address)
            }
        }

        /**
         * Returns true when one more attempt is allowed and records that attempt. The limit is the
         * larger of the DNS-derived value and the per-host value from RetryListHolder.
         */
        @JvmStatic
        fun retryOnConnectFailure(
            call: Call,
            center: HeyCenter?,
            chain: Interceptor.Chain,
            exception: IOException
        ): Boolean {
            val message: String? = exception.message
            // The match is case-sensitive: "failed to connect to" qualifies, but "Connection
            // refused" does not. UnknownHostException always qualifies.
            val isConnectProblem = (message != null && message.contains("connect")) ||
                    exception is UnknownHostException
            if (!isConnectProblem) {
                return false
            }

            if (exception is UnknownHostException) {
                val stat = center?.getComponent(HttpStatHelper::class.java)
                if (stat != null) {
                    // Unknown-host statistics are saved only when both aj lookups return non-null
                    // values.
                    aj.d(call)?.let { callStat ->
                        aj.a(call)?.let { unknownHostInfo ->
                            stat.saveHttpUnknownHostMessage(callStat, unknownHostInfo)
                        }
                    }
                }
            }

            val logger = center?.getLogger()
            val request = chain.request()
            val retryHelper = ap.a
            // count is the number of retries already recorded for this request.
            val count = retryHelper.c(request)
            val dnsComponent = center?.getComponent(DnsComponent::class.java)
            // Null when there is no DNS component. The value is 1 for HttpDNS hosts, and
            // AllnetDnsHelper.resolveFlag() for non-IP hosts when allnet is enabled; a missing
            // UrlParser counts as non-IP. Otherwise it is 0.
            val cloudRetry = dnsComponent?.let { component ->
                val orgHost = request.url.host()
                component as DnsManager
                if (component.httpDnsConfig.enabled) {
                    val urlParser = HeyCenter.getService(UrlParser::class.java)
                    if (component.shouldUseHttpDns(orgHost)) {
                        1
                    } else if ((urlParser == null || !urlParser.verifyAsIpAddress(orgHost)) &&
                        component.allnetDnsConfig.enable
                    ) {
                        AllnetDnsHelper.resolveFlag()
                    } else {
                        0
                    }
                } else {
                    0
                }
            }

            // Null without a RetryListHolder. Otherwise the first entity whose retryUrl equals the
            // host gives its count clamped to 0..2 (5 gives 2, -3 gives 0), 1 if conversion
            // throws, and 0 when nothing matches.
            val custom = center?.getComponent(RetryListHolder::class.java)?.let { helper ->
                val orgHost = request.url.host()
                helper.retryEntities
                    ?.find { it.retryUrl == orgHost }
                    ?.let { entity ->
                        try {
                            val retryCount = entity.retryCount.toInt()
                            if (retryCount < 0) 0 else Math.min(retryCount, 2)
                        } catch (e: Exception) {
                            1
                        }
                    } ?: 0
            }

            // With cloudRetry 1 and custom 2 the limit is 2: count 1 allows a retry, count 2
            // returns false.
            val maxRetry = if (custom != null && cloudRetry != null) Math.max(cloudRetry, custom) else cloudRetry ?: custom ?: 0
            if (count >= maxRetry) {
                return false
            }
            // The new count is stored before returning true so the next failure compares against
            // it.
            retryHelper.d(request, count + 1)
            logger?.d("RetryStub Custom", "enterRetry start ,number ${count + 1} of retry times , url is ${request.url}")
            ap.a.d(request)
            return true
        }

        @JvmStatic
        fun shouldFollowSslRedirects(request: Request, client: OkHttpClient): Boolean {
            // Same three-state override as the other flags, read from the tag's followSsl.
            val followSsl = request.tag(RequestTag::class.java)?.followSsl ?: FlagState.NONE
            return if (followSsl != FlagState.NONE) {
                followSsl == FlagState.TRUE
            } else {
                client.followSslRedirects()
            }
        }

        @Throws(UnknownHostException::class)
        fun resolveRouteAddress(route: Route, ip: String): Route {
            val address = route.address()
            val hostName = address.url().host()
            val proxy = route.proxy()
            val socketAddress = route.socketAddress()
            return if (proxy.type() == Proxy.Type.DIRECT) {
                val inetAddress = when {
                    // An IPv4 literal becomes an InetAddress carrying the original host name,
                    // without a DNS lookup. IPv6 literals go through getByName. Any other string
                    // yields null, and InetSocketAddress then uses the wildcard address.
                    TextUtil.isIpv4(ip) -> InetAddress.getByAddress(hostName, TextUtil.toIpBytes(ip))
                    TextUtil.isIpv6(ip) -> InetAddress.getByName(ip)
                    else -> null
                }
                Route(address, proxy, InetSocketAddress(inetAddress, socketAddress.port))
            } else {
                route
            }
        }
    }
}
