/*
 * Wires an HTTP DNS layer into a HeyCenter: it builds the device resources and a single request
 * client, registers lookup interceptors and request and response header hooks, and registers
 * itself as the DnsComponent. Lookups go through the white-list interceptor and, in union mode,
 * through DnsCombineInterceptor. That interceptor sends hosts flagged as outside the white list to
 * DnsUnionLogic, or to AllnetDnsHelper when allnet is enabled, and passes to the rest of the chain
 * when no addresses come back. DnsUnionLogic answers from in-memory unit-set and address caches
 * that are mirrored to the database. It refreshes them from "/v2/d" synchronously on a miss and
 * asynchronously when every match has expired. Outgoing requests get TAP-SET, GSLB and Route-Data
 * headers, and TAP-GSLB response headers are handed to the GSLB handler.
 */
package app.dns.union

import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import base.util.UnionCodecUtil
import com.heytap.cache.CacheHandler
import com.heytap.common.Logger
import com.heytap.common.MemCacheCore
import com.heytap.common.bean.DnsResult
import app.dns.common.model.DnsType
import com.heytap.common.component.Device
import app.net.common.service.DnsComponent
import com.heytap.common.component.RequestHeaderHandler
import com.heytap.common.component.ResponseHeaderInterceptor
import app.dns.common.device.CarrierInfo
import com.heytap.common.interceptor.Interceptor
import com.heytap.common.interceptor.LookupInterceptor
import com.heytap.common.interceptor.RealChain
import com.heytap.common.util.IpInfoComparator
import app.dns.common.util.TimeUtil
import com.heytap.common.util.WeightedRandom
import com.heytap.httpdns.address.AddressInfoLoader
import com.heytap.httpdns.address.AddressInfoLogic
import com.heytap.httpdns.address.DnsIndex
import com.heytap.httpdns.allnet.AllnetDnsConfig
import app.net.dns.allnet.AllnetDnsHelper
import com.heytap.httpdns.command.GslbHandler
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import app.dns.union.serverhost.DnsClientProvider
import app.dns.union.serverhost.DnsRequestClient
import app.dns.union.serverhost.DnsRequest
import app.dns.union.serverhost.ServerHostManager
import app.dns.union.serverhost.ServerHostResponse
import com.heytap.httpdns.unit.DomainUnitLogic
import com.heytap.httpdns.whitelist.DomainWhiteLogic
import com.heytap.httpdns.whitelist.WhiteListInterceptor
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.httpdns.IpInfo
import java.net.InetAddress
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService

/**
 * All wiring happens during construction, so creating an instance already installs its
 * interceptors and header hooks on the given HeyCenter and registers it as the DnsComponent.
 */
class DnsManager(
    private val heyCenter: HeyCenter,
    private val env: HttpDnsEnv,
    internal val httpDnsConfig: HttpDnsConfig,
    internal val allnetDnsConfig: AllnetDnsConfig,
    private val dnsDao: DnsDatabase,
    private val spConfig: SharedPreferences,
    private val cacheHandler: CacheHandler?,
    private val ioExecutor: ExecutorService?
) : DnsComponent {

    /**
     * Throws NullPointerException when no Device component is registered on the HeyCenter; the io
     * executor falls back to the HeyCenter shared pool when none is passed in.
     */
    private val deviceResource = this.run {
        val deviceComponent: Device = heyCenter.getComponent(Device::class.java) ?: throw NullPointerException()
        DeviceResource(
            heyCenter.context,
            heyCenter.logger,
            spConfig,
            deviceComponent,
            ioExecutor ?: HeyCenter.getIOExcPool()
        )
    }

    /**
     * Nullable; reportDnsFail below uses a safe call on it, so without this component failures are
     * simply not reported from there.
     */
    private val statHelper: HttpStatHelper? = heyCenter.getComponent(HttpStatHelper::class.java)

    /**
     * Read when the request client is created in the init block; it is non-null then because
     * property initializers above the init block run before it.
     */
    private var dnsEngine: ServerHostManager? = ServerHostManager(env, httpDnsConfig, deviceResource, dnsDao, statHelper)

    internal val hostFilter: DomainWhiteLogic

    private var combineLogic: DnsUnionLogic? = null

    init {
        // one client instance, shared by the white list logic and the union logic
        val dnsServiceClient by lazy {
            DnsRequestClient(
                env, deviceResource.logger, cacheHandler,
                DnsClientProvider.create(
                    env,
                    dnsEngine ?: throw NullPointerException()
                )
            )
        }
        hostFilter = DomainWhiteLogic(env, httpDnsConfig, deviceResource, dnsDao, dnsServiceClient, statHelper)
        with(deviceResource) {
            // The white list is loaded on the io executor, so construction returns before the list
            // is available.
            ioExecutor.execute {
                hostFilter.loadWhiteList(httpDnsConfig.innerWhiteList)
            }
        }
        heyCenter.addLookupInterceptors(WhiteListInterceptor(hostFilter, heyCenter.logger))
        // Without enableUnion, combineLogic stays null, no combine interceptor is installed, and
        // buildRequestHeaders sends an empty TAP-SET.
        if (httpDnsConfig.enableUnion) {
            val logic =
                DnsUnionLogic(
                    env,
                    httpDnsConfig,
                    deviceResource,
                    dnsDao,
                    dnsServiceClient,
                    statHelper
                )

            heyCenter.addLookupInterceptors(
                DnsCombineInterceptor(
                    logic,
                    heyCenter.logger,
                    allnetDnsConfig.enable
                )
            )
            combineLogic = logic
            DomainUnitLogic(httpDnsConfig, deviceResource, dnsDao, statHelper)
            AddressInfoLogic(httpDnsConfig, deviceResource, dnsDao)
        }
        // AllnetDnsHelper is initialised only here, and DnsCombineInterceptor calls its lookup
        // only when the same flag was passed to it as allnetDnsEnable.
        if (allnetDnsConfig.enable) {
            with(allnetDnsConfig) {
                AllnetDnsHelper.init(
                    deviceResource.context,
                    appId,
                    appKey,
                    appSecret,
                    ioExecutor ?: HeyCenter.getIOExcPool(),
                    env, deviceResource, dnsDao
                )
            }
        }
        // The request header hook delegates to buildRequestHeaders with the request URL.
        heyCenter.addRequestHeaderHandle(object : RequestHeaderHandler {
            override fun handleRequestHeader(url: String): Map<String, String> {
                return buildRequestHeaders(url)
            }
        })
        // Response headers are forwarded to handleResponseHeader, which acts only on TAP-GSLB.
        heyCenter.addResponseHeaderInterceptors(object : ResponseHeaderInterceptor {
            override fun interceptResponseHeader(url: String, headerGet: (String) -> String?) {
                handleResponseHeader(url, headerGet)
            }
        })
        heyCenter.regComponent(DnsComponent::class.java, this)
    }

    /**
     * Created on first use by either header path and given this manager; the same handler then
     * serves both request headers and response commands.
     */
    private val gslbHandler by lazy { GslbHandler(this) }

    /**
     * Does nothing when the response lacks TAP-GSLB; otherwise the header value and the parsed
     * request URL go to the GSLB handler.
     */
    fun handleResponseHeader(url: String, headerGet: (String) -> String?) {
        val gslb = headerGet("TAP-GSLB")
        if (gslb != null) {
            gslbHandler.handleCommand(Uri.parse(url), gslb)
        }
    }

    /**
     * Membership is decided entirely by the white-list logic.
     */
    override fun shouldUseHttpDns(host: String): Boolean {
        return hostFilter.isInWhiteList(host)
    }

    /**
     * With force false, the refresh runs only when the white list reports that it needs one.
     * Synchronous calls return the refresh result. Asynchronous calls queue the same check on the
     * io executor and always return false, so a false result there does not mean the refresh
     * failed.
     */
    override fun refreshIfNeeded(force: Boolean, sync: Boolean): Boolean {
        val action = {
            if (force || hostFilter.needRefresh()) {
                hostFilter.refreshWhiteList()
            } else {
                false
            }
        }
        if (sync) {
            return action()
        } else {
            deviceResource.ioExecutor.execute { action() }
            return false
        }
    }

    /**
     * Returns an empty map when the URL has no host. Otherwise it adds TAP-SET unless local DNS is
     * forced for that host, then the GSLB headers, then Route-Data.
     */
    fun buildRequestHeaders(url: String): Map<String, String> {
        val host = Uri.parse(url).host
        if (host.isNullOrEmpty()) {
            return emptyMap()
        }
        val headerMap = mutableMapOf<String, String>()
        // The preference key is per host, so forcing local DNS for one host drops TAP-SET for that
        // host only; its GSLB and Route-Data headers are still added.
        if (!deviceResource.spConfig.getBoolean("gslb_force_local_dns_$host", false)) {
            // TAP-SET starts empty and is replaced only by a real cached unit set. A null lookup
            // and the placeholder "special-null-set" both leave it empty.
            headerMap["TAP-SET"] = ""
            val dnUnitSet: String? = combineLogic?.getDnUnitSet(host)
            if (dnUnitSet != null) {
                if (dnUnitSet != "special-null-set") {
                    headerMap["TAP-SET"] = dnUnitSet
                }
            }
        }
        // Added after TAP-SET, so a TAP-SET entry returned by the GSLB handler overwrites the
        // value set above.
        headerMap.putAll(gslbHandler.requestHeaders(host))
        // Seven fields are joined with the character of code 1 between them: the literal 1,
        // network type, app id, OS version, device model, app version and aug. The text is UTF-8
        // encoded and then Base64 encoded without line wrapping; the three casts assume deviceInfo
        // is a CarrierInfo.
        headerMap["Route-Data"] = Base64.encode(
            ("${1}${1.toChar()}" + "${(deviceResource.deviceInfo as CarrierInfo).networkType()}${1.toChar()}" + "${httpDnsConfig.appId}${1.toChar()}" +
                    "${(deviceResource.deviceInfo as CarrierInfo).osVersion()}${1.toChar()}" + "${(deviceResource.deviceInfo as CarrierInfo).deviceModel()}${1.toChar()}" +
                    "${httpDnsConfig.appVersion}${1.toChar()}" + "${httpDnsConfig.aug()}").toByteArray(charset = Charsets.UTF_8)
            , Base64.NO_WRAP).toString(Charset.forName("UTF8"))
        return headerMap
    }

    /**
     * Request extras choose the route. Forced local DNS goes straight on, and hosts flagged as
     * outside the white list go to DnsUnionLogic. Other hosts go to the allnet lookup when it is
     * enabled and otherwise get no addresses here.
     */
    class DnsCombineInterceptor(
        private val dnsCombineLogic: DnsUnionLogic,
        private val logger: Logger?,
        private val allnetDnsEnable: Boolean
    ) : LookupInterceptor {
        override fun intercept(chain: Interceptor.Chain): DnsResult {
            val realChain = chain as RealChain
            val request = realChain.request
            val ipList: Collection<IpInfo>?
            if (request.getBooleanExtra("CODE_FORCE_LOCAL", false)) {
                logger?.i("DnsCombineInterceptor", "domain force local dns")
                return realChain.proceed(request)
            }
            // The union path runs only when this flag is true; the allnet path is reached only
            // when the flag is absent or false.
            if (request.getBooleanExtra("CODE_HOST_NOT_IN_WHITE_LIST", false)) {
                logger?.i("DnsCombineInterceptor", "enter domain unit and ipList")
                val result = dnsCombineLogic.resolveHost(request.dnsIndex)
                val unitSetName = result.first
                ipList = result.second
                // The unit set can be an empty string after a first synchronous pull, and that
                // empty string is still stored under DOMAIN_UNIT_SET.
                if (unitSetName != null) {
                    request.extras["DOMAIN_UNIT_SET"] = unitSetName
                }
            } else if (allnetDnsEnable) {
                logger?.i("DnsCombineInterceptor", "dns unit ignore,for not in white list")
                // The allnet cache is used unless the request asks to ignore it.
                ipList = AllnetDnsHelper.lookup(request.dnsIndex.host, request.requestTag, !request.ignoreCache)
            } else {
                logger?.i(
                    "DnsCombineInterceptor",
                    "dns unit ignore,for not in white list and allnetHttpDnsEnable false"
                )
                ipList = emptyList()
            }
            // Null and empty lists both fall through to the rest of the chain, so a failed union
            // or allnet lookup still lets later interceptors resolve the host. Otherwise the
            // addresses are returned directly and proceed is not called.
            if (ipList.isNullOrEmpty()) {
                return realChain.proceed(request)
            } else {
                return DnsResult(realChain.request, null, null, ipList.toList(), 100, "", null, 1)
            }
        }
    }


    /**
     * Returned by lookupIpList as its action whenever there is no deferred database write to run.
     */
    private object EmptyUnitAction : () -> Unit {
        override fun invoke() {
        }
    }


    /**
     * Default actionBefore of refreshHost when callers have nothing to run before the refresh.
     */
    private object DefaultUnitAction : () -> Unit {
        override fun invoke() {
        }
    }

    /**
     * Default actionBefore of refreshAddress.
     */
    private object UnitNoopAction : () -> Unit {
        override fun invoke() {
        }
    }

    /**
     * Runs both steps in order on one thread and discards the second one's return value; if the
     * first throws, the second does not run. refreshAddress uses it so the caller's action
     * precedes the refresh on the io executor.
     */
    private class SequentialRunnable(
        private val first: () -> Unit,
        private val second: () -> Any?
    ) : Runnable {
        override fun run() {
            first()
            second()
        }
    }

    /**
     * Turns a "/v2/d" response into a unit entity plus parsed addresses, reporting failures
     * through the union logic with the request path and host.
     */
    private class ServerResponseParser(
        private val combineLogic: DnsUnionLogic,
        private val path: String,
        private val addressInfo: AddressInfo,
        private val host: String,
        private val carrier: String?
    ) : (ServerHostResponse?) -> Pair<DomainUnitEntity, List<IpInfo>>? {
        override fun invoke(response: ServerHostResponse?): Pair<DomainUnitEntity, List<IpInfo>>? {
            // Null and unsuccessful responses are only reported here; a response that still
            // carries a body goes on to parsing below.
            if (response == null) {
                combineLogic.reportDnsFail(path, addressInfo.host, "ServerHostResponse is null")
            } else if (!response.isSuccess) {
                combineLogic.reportDnsFail(
                    path, addressInfo.host,
                    "ServerHostResponse is null,error is ${response.error}"
                )
            }
            val bodyStr = response?.body
            if (bodyStr != null) {
                // Splits on any line-break style. Blank lines stay in list so that list[0] is
                // always the body's first line, while ipLines serves only to detect an all-blank
                // body.
                val list = bodyStr.split("\r\n", "\n", "\r")
                val ipLines = list.filter {
                    it.isNotBlank()
                }
                // An all-blank body yields null, which falls through to the warning and a null
                // return.
                val result = if (ipLines.isEmpty()) {
                    combineLogic.logger.d(
                        "DnsUnionLogic", "body is empty"
                    )
                    null
                } else {
                    val domainUnitEntity =
                        combineLogic.buildDomainUnitEntity(addressInfo.host, list[0])
                    // A blank unit set is reported as a failure, but the pair is still returned,
                    // and refreshAddress then clears the stored unit set for the host.
                    if (domainUnitEntity.dnUnitSet.isNullOrBlank()) {
                        combineLogic.reportDnsFail(
                            path, addressInfo.host,
                            "ret success but unit blank, body is $bodyStr"
                        )
                    }

                    // the first line carries the unit set, the rest are ip lines
                    val ipInfoList = list.drop(1)
                        .mapNotNull {
                            combineLogic.parseIpInfo(
                                host, UnionCodecUtil.toNonNullString(carrier), it, domainUnitEntity.dnUnitSet
                            )
                        }
                        .map {
                            // With unit sets disabled in the config, every parsed address carries
                            // the placeholder "special-null-set" instead of the body's unit set.
                            if (!combineLogic.dnsConfig.isUnitSetEnabled()) {
                                it.dnUnitSet = "special-null-set"
                            }
                            it
                        }
                    Pair(domainUnitEntity, ipInfoList)
                }
                if (result != null) {
                    return result
                }
            }
            combineLogic.logger.w(
                "DnsUnionLogic", "response is empty"
            )
            return null
        }
    }

    /**
     * Given to each refresh request as its result checker; it is true only for a non-null pair
     * with a unit entity and at least one address.
     */
    private object HasUnitPredicate : (Pair<DomainUnitEntity?, List<IpInfo>?>?) -> Boolean {
        override fun invoke(result: Pair<DomainUnitEntity?, List<IpInfo>?>?): Boolean {
            return result?.first != null && !result.second.isNullOrEmpty()
        }
    }

    /**
     * Resolves hosts in union mode by combining a per-host unit-set cache from DomainUnitLogic
     * with per host and carrier address entries from AddressInfoLogic. Both are held in memory and
     * written to the database through databaseHelper when they change.
     */
    class DnsUnionLogic(
        private val dnsEnv: HttpDnsEnv,
        val dnsConfig: HttpDnsConfig,
        private val deviceResource: DeviceResource,
        private val databaseHelper: DnsDatabase,
        private val dnsServiceClient: DnsRequestClient,
        private val statHelper: HttpStatHelper?
    ) {
        /**
         * Lazy, so deviceResource.logger is read on the first log call rather than at
         * construction.
         */
        private val loggerLazy = lazy { deviceResource.logger }
        private val domainUnitLogic = DomainUnitLogic(dnsConfig, deviceResource, databaseHelper, statHelper)
        private val addressInfoLogic = AddressInfoLogic(dnsConfig, deviceResource, databaseHelper)

        /**
         * Cache keys built from host and carrier for refreshes in progress; a refresh whose key is
         * already present is skipped and reports false.
         */
        private val refreshingHosts: MutableSet<String> = ConcurrentSkipListSet()

        val logger: Logger
            get() {
                return loggerLazy.value
            }

        /**
         * Falls back to a new HTTP-type AddressInfo for the current carrier when nothing is
         * cached, so a first refresh still has an entry to fill and store.
         */
        fun refreshHost(host: String, delay: Boolean, sync: Boolean,
                        refreshSet: Boolean, actionBefore: () -> Unit = DefaultUnitAction): Boolean {
            val carrier = (deviceResource.deviceInfo as CarrierInfo).carrierName()
            val addressInfo = getAddressInfo(host) ?: AddressInfo(host, DnsType.TYPE_HTTP.value, UnionCodecUtil.toNonNullString(carrier))
            return refreshAddress(addressInfo, delay, sync, refreshSet, actionBefore)
        }

        /**
         * Queries the address memory cache under the key for the host and current carrier, with
         * AddressInfoLoader supplied to the query, and returns the first entry or null.
         */
        fun getAddressInfo(host: String): AddressInfo? {
            val carrier = (addressInfoLogic.deviceInfo as CarrierInfo).carrierName()
            val addressKey = addressInfoLogic.cacheKey(host, carrier)
            val addressQuery = (addressInfoLogic.cache() as MemCacheCore).query(AddressInfoLoader(addressInfoLogic, host, carrier))
            addressQuery.key(addressKey)
            return addressQuery.get().firstOrNull() as AddressInfo?
        }

        /**
         * Refreshes one address entry from the server. With sync, actionBefore and the refresh run
         * on the calling thread, and the call returns true only when the server gave a non-blank
         * unit set and at least one address. Otherwise both run in order on the io executor and
         * false is returned at once.
         */
        fun refreshAddress(
            addressInfo: AddressInfo, delay: Boolean, sync: Boolean, refreshSet: Boolean,
            actionBefore: () -> Unit = UnitNoopAction
        ): Boolean {
            val refreshTask = {
                val key = addressInfoLogic.cacheKey(addressInfo.host, addressInfo.carrier)
                var result: Pair<String?, List<IpInfo>?>? = null
                // skip when the same address is already being refreshed
                if (!refreshingHosts.contains(key)) {
                    refreshingHosts.add(key)
                    val carrier = (deviceResource.deviceInfo as CarrierInfo).carrierName()
                    // In the synchronous case this one-second sleep blocks the caller; in the
                    // asynchronous case it runs on the io thread.
                    if (delay) {
                        Thread.sleep(1000L)
                    }
                    val host = addressInfo.host
                    // The path "/v2/d" is also passed to the parser so that failure reports name
                    // it.
                    val request = DnsRequest<Pair<DomainUnitEntity?, List<IpInfo>?>>("/v2/d", true)
                    request.setResultChecker(HasUnitPredicate)
                    request.parser = ServerResponseParser(this, "/v2/d", addressInfo, host, carrier)
                    request.addParam("dn", UnionCodecUtil.toNonNullString(host))
                    request.addParam("region", dnsEnv.region)
                    request.addParam("adg", (deviceResource.deviceInfo as CarrierInfo).networkType())
                    // Sends the cached unit set for the host, or the placeholder
                    // "special-null-set" when none is cached.
                    val unitSet = if (!domainUnitLogic.getDnUnitSet(UnionCodecUtil.toNonNullString(host)).isNullOrEmpty()) {
                        domainUnitLogic.getDnUnitSet(UnionCodecUtil.toNonNullString(host)).toString()
                    } else {
                        "special-null-set"
                    }
                    request.addParam("set", unitSet)
                    // refreshSet is sent as "true" or "false", and aug is sent only when it is
                    // non-empty.
                    request.addParam("refreshSet", refreshSet.toString())
                    val aug = dnsConfig.aug()
                    if (aug.isNotEmpty()) {
                        request.addParam("aug", aug)
                    }
                    // A null response leaves the unit and address caches untouched, so the task
                    // reports false.
                    val response = dnsServiceClient.execute(request)
                    if (response != null) {
                        val entity = response.first
                        if (entity != null) {
                            // The memory entry is always removed first and put back only for a
                            // non-blank set. A blank set from the server therefore clears the
                            // host's unit in memory and also in the database, where it is removed
                            // under the current aug.
                            val unitKey = domainUnitLogic.cacheKey(addressInfo.host)
                            val unitEditor = (domainUnitLogic.cache() as MemCacheCore).editor() as MemCacheCore.MemEditor
                            unitEditor.remove(unitKey)
                            if (!entity.dnUnitSet.isBlank()) {
                                unitEditor.put(unitKey, listOf(entity))
                            }
                            if (entity.dnUnitSet.isBlank()) {
                                databaseHelper.removeDomainUnit(addressInfo.host, dnsConfig.aug())
                            } else {
                                databaseHelper.updateDomainUnit(entity)
                            }
                        }
                        // Only a non-blank unit set counts toward a successful refresh.
                        val newUnitSet = if (entity != null && !entity.dnUnitSet.isNullOrBlank()) {
                            entity.dnUnitSet
                        } else {
                            null
                        }
                        var ipList = response.second
                        if (!ipList.isNullOrEmpty()) {
                            // keep recently failed ips of the cached entry, updated from the new list
                            val failedIps = ArrayList<IpInfo>()
                            val addressEditor = (addressInfoLogic.cache() as MemCacheCore).editor() as MemCacheCore.MemEditor
                            // The previous entry is read under the same key the refresh guard
                            // uses.
                            val cachedInfo = addressEditor.get(key).firstOrNull() as AddressInfo?
                            val cachedIpList = cachedInfo?.ipList
                            if (cachedIpList != null) {
                                for (oldIp in cachedIpList) {
                                    if (oldIp.isFailedRecently()) {
                                        for (newIp in ipList) {
                                            if (newIp.ip == oldIp.ip) {
                                                oldIp.expire = newIp.expire
                                                oldIp.weight = newIp.weight
                                                failedIps.add(oldIp)
                                            }
                                        }
                                    }
                                }
                            }
                            val mergedList = ipList.toMutableList()
                            mergedList.addAll(failedIps)
                            // The list is replaced in place on addressInfo and latelyIp is
                            // cleared, so the next lookupIpList skips its shortcut and chooses
                            // among the new entries.
                            addressInfo.ipList.clear()
                            addressInfo.ipList.addAll(mergedList)
                            addressInfo.latelyIp = null
                            addressEditor.put(key, listOf(addressInfo))
                            databaseHelper.updateAddressInfo(addressInfo)
                            logger.d(
                                "DnsUnionLogic",
                                "notify ${addressInfo.host} ip list change to client for evict the connection "
                            )
                            // Listeners receive only the server's new ips, while the list returned
                            // below is the merged one that also holds retained failed entries.
                            IpListNotifier.notifyIpChange(addressInfo.host, ipList.map { it.ip })
                            ipList = addressInfo.ipList
                        }
                        // An empty or null address list from the server leaves the stored
                        // addresses untouched, and the pair then makes the task report false.
                        result = Pair(newUnitSet, ipList)
                    }
                    // Removed only on the path that added the key; a skipped call leaves result
                    // null and the task reports false.
                    refreshingHosts.remove(key)
                }
                result != null && result.first != null && !result.second.isNullOrEmpty()
            }
            if (sync) {
                actionBefore()
                return refreshTask()
            }
            // This path always returns false, so callers see the outcome only through the caches.
            deviceResource.ioExecutor.execute(SequentialRunnable(actionBefore, refreshTask))
            return false
        }

        fun getDnUnitSet(host: String): String? {
            return domainUnitLogic.getDnUnitSet(host)
        }

        /**
         * Returns a code, the addresses and a follow-up action, with port 80 used when the index
         * has none. Code 0 is a hit with an unexpired match, or the unexpired latelyIp alone. Code
         * 2 means only expired matches were found, and the action then writes the pruned entry to
         * the database. Code 1 means no usable match and comes with an empty list.
         */
        fun lookupIpList(dnsIndex: DnsIndex, lastUnitSet: String?): Triple<Int, List<IpInfo>, () -> Unit> {
            val emptyAction = EmptyUnitAction
            var ret = mutableListOf<IpInfo>()
            val carrier = (deviceResource.deviceInfo as CarrierInfo).carrierName()
            val addressInfo = getAddressInfo(dnsIndex.host) ?:
                    AddressInfo(dnsIndex.host, DnsType.TYPE_HTTP.value, UnionCodecUtil.toNonNullString(carrier))
            // latelyIp is returned alone only when it is usable for this port, unit set and
            // carrier and is not expired. A usable but expired latelyIp is dropped by the clear
            // below, and the full list is searched.
            addressInfo.latelyIp?.apply {
                val port = dnsIndex.port ?: 80
                if (isIpUsable(this, port, lastUnitSet, carrier)) {
                    ret.add(this)
                    if (!isExpire && ret.size > 0) {
                        logger.d("DnsUnionLogic", "late Ip cache hit :$ret")
                        return Triple(0, ret, emptyAction)
                    }
                }
            }
            ret.clear()
            // entries stored with port 0 are copied with the requested port unless such an entry exists already
            val newIpList = mutableListOf<IpInfo>()
            for (ipInfo in addressInfo.ipList) {
                if (isIpUsable(ipInfo, 0, lastUnitSet, carrier)) {
                    val portIp = IpInfo(
                        ipInfo.host, ipInfo.dnsType, ipInfo.ttl, ipInfo.carrier, ipInfo.ip,
                        dnsIndex.port ?: 80, ipInfo.weight, ipInfo.dnUnitSet, ipInfo.failCount,
                        ipInfo.failTime, ipInfo.failMsg, ipInfo.expire, ipInfo.inetAddress, ipInfo.inetAddressList
                    )
                    newIpList.add(portIp)
                    for (cachedIp in addressInfo.ipList) {
                        val port = dnsIndex.port ?: 80
                        // The carrier and unit-set comparisons ignore case, and a blank cached set
                        // or an empty lastUnitSet counts as a match, the same rules isIpUsable
                        // applies.
                        val sameIp = if (ipInfo.ip != cachedIp.ip || port != cachedIp.port ||
                            !cachedIp.carrier.equals(UnionCodecUtil.toNonNullString(carrier), true)
                        ) {
                            false
                        } else if (!lastUnitSet.isNullOrEmpty()) {
                            if (!cachedIp.dnUnitSet.isNullOrBlank()) {
                                UnionCodecUtil.toNonNullString(cachedIp.dnUnitSet).equals(lastUnitSet, true)
                            } else {
                                true
                            }
                        } else {
                            true
                        }
                        if (sameIp) {
                            newIpList.remove(portIp)
                        }
                    }
                }
            }
            // New port copies are persisted and put back into the memory cache right away, before
            // any selection.
            if (newIpList.size != 0) {
                addressInfo.ipList.addAll(newIpList)
                databaseHelper.updateAddressInfo(addressInfo)
                val addressKey = addressInfoLogic.cacheKey(addressInfo.host, addressInfo.carrier)
                ((addressInfoLogic.cache() as MemCacheCore).editor() as MemCacheCore.MemEditor).put(addressKey, listOf(addressInfo))
            }
            val matchedList = addressInfo.ipList.filter { isIpUsable(it, dnsIndex.port ?: 80, lastUnitSet, carrier) }
            val aliveList = matchedList.filter { !it.isExpire }
            // The first address is a weighted random pick among unexpired matches, or among all
            // matches when every one has expired; when the pick returns null, the first candidate
            // is used.
            val firstIp: IpInfo? = if (aliveList.isNotEmpty()) {
                WeightedRandom.pick(aliveList) ?: aliveList.first()
            } else if (matchedList.isEmpty()) {
                null
            } else {
                WeightedRandom.pick(matchedList) ?: matchedList.first()
            }
            if (firstIp != null) {
                ret.add(firstIp)
                // The remaining matches follow in list order, expired ones included, even when an
                // unexpired one was picked first.
                for (ipInfo in matchedList) {
                    if (firstIp != ipInfo) {
                        ret.add(ipInfo)
                    }
                }
            }
            val code: Int
            val action: () -> Unit
            // In the code 2 case, expired entries are removed from the memory copy now, across
            // every port and carrier of the entry, while the database write waits in the returned
            // action. The returned list still holds the expired matches.
            if (ret.isNotEmpty() && aliveList.isEmpty()) {
                logger.d("DnsUnionLogic", "all match ip expire:$matchedList")
                code = 2
                val expiredList = addressInfo.ipList.filter { it.expire < TimeUtil.currentTimeMillis() }
                addressInfo.ipList.removeAll(expiredList)
                val addressKey = addressInfoLogic.cacheKey(addressInfo.host, addressInfo.carrier)
                ((addressInfoLogic.cache() as MemCacheCore).editor() as MemCacheCore.MemEditor).put(addressKey, listOf(addressInfo))
                action = { databaseHelper.updateAddressInfo(addressInfo) }
            } else {
                code = 0
                action = emptyAction
            }
            if (ret.isNotEmpty()) {
                logger.d("DnsUnionLogic", "ip list cache hit :ip info $ret")
                if (ret.isNotEmpty()) {
                    // Preferred ips come first in their current order, and the rest are sorted
                    // with IpInfoComparator, so the weighted pick is not necessarily first
                    // afterwards.
                    val sortedList = ret.filter { UnionCodecUtil.isPreferredIp(it.ip) }.toMutableList()
                    sortedList.addAll(ret.filter { !UnionCodecUtil.isPreferredIp(it.ip) }.sortedWith(IpInfoComparator))
                    // literal ips get their addresses directly; stop at the first name that resolves
                    for (ipInfo in sortedList) {
                        var resolved = false
                        try {
                            // IPv4 and IPv6 literals become InetAddress objects without a DNS
                            // query, and existing values are kept. Any other string is treated as
                            // a name and resolved through the system resolver, which overwrites
                            // both fields.
                            if (UnionCodecUtil.isIpv4(ipInfo.ip)) {
                                val byAddress = InetAddress.getByAddress(ipInfo.host, UnionCodecUtil.ipToBytes(ipInfo.ip))
                                if (ipInfo.inetAddress == null) {
                                    ipInfo.inetAddress = byAddress
                                }
                                if (ipInfo.inetAddressList == null) {
                                    ipInfo.inetAddressList = CopyOnWriteArrayList(listOf(byAddress))
                                }
                            } else if (UnionCodecUtil.isIpv6(ipInfo.ip)) {
                                val byName = InetAddress.getByName(ipInfo.ip)
                                if (ipInfo.inetAddress == null) {
                                    ipInfo.inetAddress = byName
                                }
                                if (ipInfo.inetAddressList == null) {
                                    ipInfo.inetAddressList = CopyOnWriteArrayList(listOf(byName))
                                }
                            } else {
                                val addressList = InetAddress.getAllByName(ipInfo.ip)?.toList()
                                if (!addressList.isNullOrEmpty()) {
                                    ipInfo.inetAddress = addressList.first()
                                    ipInfo.inetAddressList = CopyOnWriteArrayList(addressList)
                                    resolved = true
                                }
                            }
                        } catch (e: UnknownHostException) {
                            logger.e("DnsUnionLogic", "create inetAddress fail ${ipInfo.ip}")
                        }
                        // Entries after the first resolved name are never processed, so those
                        // still lacking an address list are removed by the filter below.
                        if (resolved) {
                            break
                        }
                    }
                    // Keeps only entries that now have a non-empty address list, which drops names
                    // that threw UnknownHostException. An empty result is still returned with the
                    // code computed above.
                    ret = sortedList.filterTo(mutableListOf()) { !it.inetAddressList.isNullOrEmpty() }
                }
                if (ret.isEmpty()) {
                    logger.d("DnsUnionLogic", "cname list can not be explained")
                }
                return Triple(code, ret, action)
            } else {
                logger.d("DnsUnionLogic", "ip list cache not hit")
                // The action here is always the empty action, because the code 2 branch needs a
                // non-empty list.
                return Triple(1, emptyList(), action)
            }
        }

        /**
         * Rejects an address when isFailedRecently(1800000L) is true. Port must then match
         * exactly, and carrier must match ignoring case. The unit set matters only when
         * lastUnitSet is non-empty and the address has a non-blank set, and then the two must
         * match ignoring case. Example: lastUnitSet "SetA" accepts "seta" or a blank set and
         * rejects "setB".
         */
        fun isIpUsable(ipInfo: IpInfo, port: Int, lastUnitSet: String?, cacheCarrier: String?): Boolean {
            if (ipInfo.isFailedRecently(1800000L)) {
                return false
            }
            return if (port != ipInfo.port) {
                false
            } else if (!ipInfo.carrier.equals(UnionCodecUtil.toNonNullString(cacheCarrier), true)) {
                false
            } else if (lastUnitSet == null || lastUnitSet.isEmpty()) {
                true
            } else if (ipInfo.dnUnitSet.isNullOrBlank()) {
                true
            } else {
                UnionCodecUtil.toNonNullString(ipInfo.dnUnitSet).equals(lastUnitSet, true)
            }
        }

        /**
         * Returns the unit set and addresses for a host. With a cached unit set, code 1 triggers a
         * blocking refresh with refreshSet true and a second lookup. Code 2 returns the expired
         * addresses now and schedules a delayed asynchronous refresh, and code 0 returns the
         * cached hit. Without a cached unit set, the refresh always runs synchronously first.
         */
        fun resolveHost(dnsIndex: DnsIndex): Pair<String?, List<IpInfo>?> {
            val lastUnitSet = getDnUnitSet(dnsIndex.host)
            var ipInfoList: List<IpInfo>?
            if (lastUnitSet != null) {
                logger.i(
                    "DnsUnionLogic", "dns unit cache hit $this for ${dnsIndex.host}, start lookup from cache"
                )
                val cacheLookup = lookupIpList(dnsIndex, lastUnitSet)
                ipInfoList = cacheLookup.second
                when (cacheLookup.first) {
                    1 -> {
                        logger.d(
                            "DnsUnionLogic", "ip list refresh now"
                        )
                        refreshHost(
                            dnsIndex.host,
                            false,
                            true,
                            true
                        )
                        // The second lookup still filters by the unit set read before the refresh,
                        // even if the refresh stored a different one.
                        ipInfoList = lookupIpList(dnsIndex, lastUnitSet).second
                    }
                    2 -> {
                        logger.d(
                            "DnsUnionLogic", "ip list async refresh"
                        )
                        // The persist action from lookupIpList becomes actionBefore, so the
                        // deferred database write runs on the io thread just before the delayed
                        // refresh.
                        refreshHost(
                            dnsIndex.host, true, false, false,
                            cacheLookup.third
                        )
                    }
                }
            } else {
                refreshHost(
                    dnsIndex.host,
                    false,
                    true,
                    true
                )
                logger.i(
                    "DnsUnionLogic", "pull dns unit and ip list sync"
                )
                // When the refresh stored no unit set, the empty string is used, which makes
                // isIpUsable ignore unit sets; that empty string is also returned as the unit set.
                val newUnitSet = getDnUnitSet(dnsIndex.host) ?: ""
                return Pair(newUnitSet, lookupIpList(dnsIndex, newUnitSet).second)
            }
            return Pair(lastUnitSet, ipInfoList)
        }

        /**
         * Parses an address line as ip, ttl and weight followed by at least two more fields that
         * are not read. Lines with fewer than five fields keep only the ip and get ttl 3600, with
         * no weight or unit set passed. A non-numeric ttl or weight is logged and yields null.
         */
        fun parseIpInfo(host: String, carrier: String?, line: String, unitSet: String?): IpInfo? {
            if (line.isEmpty()) {
                logger.d(
                    "DnsUnionLogic", "parseIpInfo empty line."
                )
                return null
            }
            val items = line.trim { it <= ' ' }.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (items.isEmpty()) {
                return null
            } else if (items.size < 5) {
                val ip = items[0]
                if (ip.isEmpty()) {
                    return null
                }
                return IpInfo(host, DnsType.TYPE_HTTP.value, 3600L, carrier, ip)
            }
            try {
                val ip = items[0]
                val ttl = items[1].toLong()
                val weight = items[2].toInt()
                return IpInfo(host, DnsType.TYPE_HTTP.value, ttl, carrier, ip, weight = weight, dnUnitSet = unitSet).apply {
                    logger.d(
                        "DnsUnionLogic", "parseIpInfo--line:$line, info:$this"
                    )
                }
            } catch (throwable: Throwable) {
                logger.e("DnsUnionLogic", "parseIpInfo--Exception:", throwable)
                return null
            }
        }

        /**
         * Wraps the server's unit set for the host with the current aug and network type. It is
         * logged as a success even when the set is blank, because the blank case is handled by the
         * callers.
         */
        fun buildDomainUnitEntity(host: String, dnUnitSet: String): DomainUnitEntity {
            logger.i(
                "DnsUnionLogic", "requestDnUnitSetThread success. host:$host, dnUnitSet:$dnUnitSet"
            )
            return DomainUnitEntity(
                dnUnitSet,
                0L,
                host,
                dnsConfig.aug(),
                (deviceResource.deviceInfo as CarrierInfo).networkType()
            )
        }

        /**
         * Adds region, network type and aug to each failure report and does nothing when no stat
         * component is present.
         */
        fun reportDnsFail(
            path: String,
            requestHost: String,
            errorDsc: String
        ) {
            statHelper?.reportDnsFail(
                path,
                requestHost,
                dnsEnv.region,
                (deviceResource.deviceInfo as CarrierInfo).networkType(),
                dnsConfig.aug(),
                errorDsc
            )
        }
    }
}
