/*
 * Resolves one host to IP addresses for the current carrier through an HTTP DNS endpoint, keeping
 * results in a memory map loaded once from the database and writing fresh server results back on
 * an IO executor. Callers go through lookupDnsList, which counts active lookups under a separate
 * lock and runs queryDnsList on the instance monitor, so queries never overlap. queryDnsList
 * answers from the cache entry keyed by host plus carrier name; otherwise, unless only the cache
 * is wanted or a request went out under a minute ago, it sends a signed request parsed by a
 * callback given this resolver. parseExtDnsData turns a JSON body into an ExtDnsResult with only
 * non-expired addresses.
 */
package httpdns.allnet

import app.dns.union.DnsDatabase
import app.dns.union.DeviceResource
import app.dns.union.HttpDnsEnv
import app.dns.union.serverhost.DnsClientProvider
import app.dns.union.serverhost.DnsRequest
import app.dns.union.serverhost.DnsRequestClient
import app.base.net.url.URLEncoder
import app.dns.common.model.DnsType
import app.net.common.service.UrlParser
import app.dns.common.device.CarrierInfo
import app.dns.common.util.TimeUtil
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.httpdns.IpInfo
import org.json.JSONObject
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections

/**
 * 全网HttpDns子服务
 * 请求url: /httpdns/get?dn=&ts=&appId=&sign=&uri=&f=json
 */
class AllnetDnsResolver(private val host: String, private val env: HttpDnsEnv,
                        private val deviceResource: DeviceResource, private val database: DnsDatabase) {
    /**
     * Guards only activeLookups; the query itself is serialized on the instance monitor, so
     * isLookupInProgress never waits for a running query.
     */
    private val lock = Any()

    /**
     * Set on the first query so the database is read into ramCache at most once per instance.
     */
    private var cacheLoaded = false

    //Map<host+carrier, List<IpInfo>>
    private val ramCache = mutableMapOf<String, MutableList<IpInfo>>()
    /**
     * Time of the last server request, whatever its outcome; starts at zero so the first request
     * is never throttled.
     */
    private var lastRequestTime = 0L

    //当前是否有域名被解析
    private var activeLookups: Int = 0

    fun isLookupInProgress(): Boolean {
        synchronized(lock) {
            return activeLookups > 0
        }
    }


    /**
     * Returns a result with ret -1 on an empty body or on any parse failure, including a
     * non-positive ttl; a body without a result object keeps its ret, version and message but an
     * empty list.
     */
    fun parseExtDnsData(dn: String, body: String?): ExtDnsResult {
        val result = ExtDnsResult()

        if (null == body || body.isEmpty()) {
            result.msg = "empty body"
            return result
        }
        try {
            val jsonObject = JSONObject(body)

            result.ret = jsonObject.getInt(KEY_RET)
            result.version = jsonObject.getInt(KEY_VERSION)

            if (jsonObject.has(KEY_ERRMSG)) {
                result.msg = jsonObject.getString(KEY_ERRMSG)
            }
            if (!jsonObject.has(KEY_RESULT)) {
                return result
            }

            val resultJsonObject = jsonObject.getJSONObject(KEY_RESULT)

            val ttl = resultJsonObject.getInt(KEY_TTL)
            if (ttl <= 0) {
                throw  IllegalArgumentException("Error: ttl <= 0")
            }

            val ipListString = if (resultJsonObject.has(KEY_IP)) {
                resultJsonObject.getString(KEY_IP)
            } else {
                null
            }

            if (ipListString != null && ipListString.isNotEmpty() && dn.isNotEmpty()) {
                val ipArray = ipListString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (ip in ipArray) {
                    // Each address takes the response ttl and the current carrier name, the same
                    // carrier used in the cache key.
                    val ipInfo = IpInfo(dn, DnsType.TYPE_HTTP_ALLNET.value,
                            ttl.toLong(),
                            (deviceInfo as CarrierInfo).carrierName(), ip)
                    //  不保存过期的数据
                    if (ip.isNotEmpty() && !ipInfo.isExpire) {
                        result.list.add(ipInfo)
                    }
                }
            }

            // The flags stay false when their keys are absent.
            if (resultJsonObject.has(KEY_WHITE)) {
                result.white = resultJsonObject.getBoolean(KEY_WHITE)
            }

            if (resultJsonObject.has(KEY_BLACK)) {
                result.black = resultJsonObject.getBoolean(KEY_BLACK)
            }

            if (resultJsonObject.has(KEY_EC_FILTER)) {
                result.ecFilter = resultJsonObject.getBoolean(KEY_EC_FILTER)
            }
            return result

        } catch (throwable: Throwable) {
            result.ret = -1
            result.msg = throwable.message
            logger.e(TAG, "parse ext dns data $result")
            return result
        }


    }

    /**
     * ret defaults to -1, so a result returned before the ret key is read reports failure.
     */
    data class ExtDnsResult(var ret: Int = -1, var msg: String? = null, var version: Int = 0,
                            val list: MutableList<IpInfo> = mutableListOf(),
                            var white: Boolean = false, var black: Boolean = false, var ecFilter: Boolean = false)


    private val urlParser: UrlParser? by lazy { HeyCenter.getService(UrlParser::class.java) }

    /**
     * Built lazily on first use from the environment and the shared logger.
     */
    private val requestClient by lazy {
        DnsRequestClient(env, logger, null, DnsClientProvider.DnsServerClientFactory.create(env))
    }


    /**
     * 查询解析结果, 先读内存和数据库缓存, 没有则请求服务器
     */
    private fun queryDnsList(url: String, onlyCache: Boolean, appId: String, appSecret: String): List<IpInfo>? {
        val carrier = (deviceInfo as CarrierInfo).carrierName()
        // Not synchronized itself; lookupDnsList holds the instance monitor around this call.
        if (!cacheLoaded) {
            cacheLoaded = true
            val dbListMap = database.queryIpInfoMap(DnsType.TYPE_HTTP_ALLNET)
            ramCache.putAll(dbListMap)
            logger.d(TAG, "getDnsListImpl. read from db to cache. host:$host," +
                    "$dbListMap,carrier:$carrier")
        }

        // Reads a copy of the cached list, so the caller can modify the returned list without
        // touching ramCache.
        var list: MutableList<IpInfo>? = ramCache[host+carrier]?.toMutableList()
        if (list != null && list.isNotEmpty()) {
            //有缓存则返回
            logger.d(TAG, "getDnsListImpl. got ram cache for host:$host, carrier:$carrier")
            return list
        }

        if (onlyCache) {
            logger.d(TAG, "getDnsListImpl. return for only cache. host:$host, carrier:carrier")
            return null
        }

        // Throttles server requests to one per 60 seconds: a request at t=0 makes a non-cached
        // query at t=30000 return null.
        if (TimeUtil.currentTimeMillis() - lastRequestTime < 60_000L) {
            logger.d(TAG, "getDnsListImpl. return for " +
                    "req gap less than 60_000 ms. host:$host, carrier:$carrier")
            return null
        }

        logger.d(TAG, "getDnsListImpl. request from server. host:$host, carrier:$carrier")

        // 拼装参数
        val dn = host
        // Stays null when no UrlParser service exists or the url cannot be parsed, and is then
        // encoded as such.
        var uri: String? = null
        val httpUri = urlParser?.parse(url)

        if (null != httpUri) {
            val uriPort = httpUri.port
            val portEnd = if ((("http" == httpUri.scheme) and (80 == uriPort)) or (("https" == httpUri.scheme) and (443 == uriPort)))
                "" else ":${httpUri.port}"
            uri = "${httpUri.scheme}://$dn$portEnd"
        }

        val encodedUri = URLEncoder.encodeUrl(uri)

        val request: DnsRequest<List<IpInfo>> = DnsRequest<List<IpInfo>>("/httpdns/get", isGet = false).addHeaders(RequestHeaders.defaults)
        // The parser receives this resolver and the host to build the IpInfo list from the
        // response.
        request.parser = RequestCallback(this, dn)

        // The same timestamp goes into the signature and the ts parameter, so they must match.
        val ts = TimeUtil.currentTimeMillis().toString()
        // sign = md5(appId=..&appSecret=..&dn=..&ts=..)
        val source = "appId=$appId&appSecret=$appSecret&dn=$dn&ts=$ts"

        val mdBytes = source.toByteArray(Charset.defaultCharset())
        var sig = ""
        try {
            val md5 = MessageDigest.getInstance("MD5")
            md5.update(mdBytes)
            val bytes = md5.digest()
            val sb = StringBuilder()
            for (b in bytes) {
                // Masks each byte to 0..255 and pads single digits, so byte -1 gives "ff" and 10
                // gives "0a", making a 32-character hex string.
                val decimal = b.toInt() and 0xff
                if (decimal < 0x10) {
                    sb.append("0")
                }
                sb.append(Integer.toString(decimal, 16))
            }
            sig = sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            // sign stays empty
        }

        // The secret is sent only inside the signature, never as a parameter.
        request.addParam("dn", dn)
                .addParam("ts", ts)
                .addParam("appId", appId)
                .addParam("sign", sig)
                .addParam("uri", encodedUri)
                .addParam("f", "json")
        val dnsList = requestClient.execute(request )
        // Recorded after every request, even one returning null or an empty list, so failures also
        // start the 60-second wait.
        lastRequestTime = TimeUtil.currentTimeMillis()

        if (dnsList != null && dnsList.isNotEmpty()) {
            logger.d(TAG, "getDnsListImpl. store to ram. host:$host, carrier:$carrier")
            if (list == null) {
                list = mutableListOf()
                ramCache[host+carrier] = list
            }
            list.clear()
            list.addAll(dnsList)

            logger.d(TAG, "getDnsListImpl. store to db. host:$host, carrier:carrier")
            //在 io 线程存储到数据库
            ioExecutor.execute {
                database.insertIpInfoList(dnsList)
            }
        }
        // Callers get a read-only view of the server list; an empty list is returned as is but not
        // cached.
        return if (dnsList != null) {
            Collections.unmodifiableList(dnsList)
        } else {
            null
        }
    }

    /**
     * Lazily read from the device resource on first access, which happens on the first parse or
     * query.
     */
    private val deviceInfo by lazy { deviceResource.deviceInfo }
    private val logger by lazy { deviceResource.logger }
    private val ioExecutor by lazy { deviceResource.ioExecutor }




    /**
     * 查询域名解析结果
     * @param url 请求url
     * @param onlyCache 是否只读缓存
     * @param appId appId
     * @param appSecret appSecret
     * @return ip列表
     */
    fun lookupDnsList(url: String, onlyCache: Boolean, appId: String, appSecret: String): List<IpInfo>? {
        // Counted before taking the instance monitor, so threads still waiting for it also report
        // a lookup in progress.
        synchronized(lock) {
            activeLookups++
        }

        try {
            synchronized(this) {
                logger.d(TAG, "getDnsListImpl. start lookup url:$url, onlyCache:$onlyCache")
                val result = queryDnsList(url, onlyCache, appId, appSecret)
                logger.d(TAG, "getDnsListImpl. lookup over. url:$url, onlyCache:$onlyCache")

                return result
            }
        } finally {
            // Runs even if the query throws, so the counter always returns to its earlier value.
            synchronized(lock) {
                activeLookups--
            }
        }
    }


    companion object {
        const val TAG = "AllnetDnsSub"
        private const val KEY_RET = "ret"
        private const val KEY_ERRMSG = "errmsg"
        private const val KEY_VERSION = "version"
        private const val KEY_RESULT = "result"
        private const val KEY_IP = "ip"
        private const val KEY_TTL = "ttl"
        private const val KEY_WHITE = "white"
        private const val KEY_BLACK = "black"
        private const val KEY_EC_FILTER = "ecFilter"
    }
}
