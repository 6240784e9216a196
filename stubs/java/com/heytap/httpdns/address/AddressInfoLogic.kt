/* Stand-ins for the HTTP platform's address (host to ip list) cache: the logic with its memory
 * cache, the loader that fills a miss from the database, and the lookup index. */
package com.heytap.httpdns.address

import app.dns.union.DeviceResource
import app.dns.union.DnsDatabase
import app.dns.union.HttpDnsConfig
import com.heytap.common.MemCacheCore

class AddressInfoLogic(config: HttpDnsConfig, deviceResource: DeviceResource, val database: DnsDatabase) {
    private val cache = MemCacheCore()

    val deviceInfo = deviceResource.deviceInfo

    fun cacheKey(host: String, carrier: String?) = host + carrier.orEmpty()

    fun cache(): Any = cache
}

class AddressInfoLoader(private val logic: AddressInfoLogic, private val host: String, private val carrier: String?) :
    MemCacheCore.Loader {
    override fun load(): List<Any> = listOfNotNull(logic.database.queryAddressInfo(host, carrier.orEmpty()))
}

data class DnsIndex(val host: String, val port: Int?)
