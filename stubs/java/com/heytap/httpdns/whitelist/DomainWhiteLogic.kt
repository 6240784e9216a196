/*
 * Stand-ins for the HTTP platform's white list: the hosts that HTTP-DNS resolves are the inner list
 * of the settings plus the list the DNS server gives on /whitelist (one host a line), kept in the
 * database (added to through domainStore) and in a memory cache (shared through cacheProvider); and the
 * lookup interceptor that marks white-listed hosts.
 */
package com.heytap.httpdns.whitelist

import app.dns.union.DeviceResource
import app.dns.union.DnsDatabase
import app.dns.union.HttpDnsConfig
import app.dns.union.HttpDnsEnv
import app.dns.union.serverhost.DnsRequest
import app.dns.union.serverhost.DnsRequestClient
import app.net.common.CacheProvider
import com.heytap.common.Logger
import com.heytap.common.bean.DnsResult
import com.heytap.common.interceptor.Interceptor
import com.heytap.common.interceptor.LookupInterceptor
import com.heytap.common.interceptor.RealChain
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

class DomainWhiteLogic(
    env: HttpDnsEnv,
    config: HttpDnsConfig,
    deviceResource: DeviceResource,
    private val database: DnsDatabase,
    private val client: DnsRequestClient,
    statHelper: HttpStatHelper?
) {
    private val cache = CacheProvider.MapCache()
    val domainStore = DomainWhiteStore(database)
    private var innerList: List<String> = emptyList()
    @Volatile private var refreshedAt = 0L

    fun loadWhiteList(list: List<String>?) {
        innerList = list.orEmpty()
        cache.write(CACHE_KEY, database.queryWhiteList().map { DomainWhiteEntity(it) })
    }

    fun isInWhiteList(host: String): Boolean =
        host in innerList || cache.read<List<DomainWhiteEntity>?>(CACHE_KEY).orEmpty().any { it.host == host }

    fun cacheProvider(): Any = CacheProvider { cache }

    fun needRefresh() = System.currentTimeMillis() - refreshedAt > REFRESH_INTERVAL

    fun refreshWhiteList(): Boolean {
        val request = DnsRequest<List<String>>("/whitelist")
        request.parser = { response -> response?.takeIf { it.isSuccess }?.body?.lines()?.map { it.trim() }?.filter { it.isNotEmpty() } }
        request.setResultChecker { !it.isNullOrEmpty() }
        val hosts = client.execute(request) ?: return false
        refreshedAt = System.currentTimeMillis()
        database.saveWhiteList(hosts, true)
        cache.write(CACHE_KEY, hosts.map { DomainWhiteEntity(it) })
        return true
    }

    companion object {
        const val CACHE_KEY = "white_domain_cache_key"
        private const val REFRESH_INTERVAL = 6 * 3600_000L
    }
}

/** Adds hosts to the stored white list. */
class DomainWhiteStore(private val database: DnsDatabase) {
    fun save(list: List<DomainWhiteEntity>) = database.saveWhiteList(list.map { it.host }, false)
}

/** Marks a white-listed host with the extra that DnsCombineInterceptor reads to take the union path. */
class WhiteListInterceptor(private val logic: DomainWhiteLogic, private val logger: Logger?) : LookupInterceptor {
    override fun intercept(chain: Interceptor.Chain): DnsResult {
        val request = (chain as RealChain).request
        if (logic.isInWhiteList(request.dnsIndex.host)) {
            request.extras["CODE_HOST_NOT_IN_WHITE_LIST"] = true
        }
        return chain.proceed(request)
    }
}
