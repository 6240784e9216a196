/* Stand-in for the HTTP platform's domain unit cache: a host's unit set from memory, else from the
 * database. */
package com.heytap.httpdns.unit

import app.dns.union.DeviceResource
import app.dns.union.DnsDatabase
import app.dns.union.HttpDnsConfig
import com.heytap.common.MemCacheCore
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

class DomainUnitLogic(
    private val config: HttpDnsConfig,
    deviceResource: DeviceResource,
    private val database: DnsDatabase,
    statHelper: HttpStatHelper?
) {
    private val cache = MemCacheCore()

    fun cacheKey(host: String) = host + config.aug()

    fun cache(): Any = cache

    fun getDnUnitSet(host: String): String? {
        val query = cache.query { listOfNotNull(database.queryDomainUnit(host, config.aug())) }
        return (query.key(cacheKey(host)).get().firstOrNull() as DomainUnitEntity?)?.dnUnitSet
    }
}
