/* Stand-in for the HTTP platform's DNS lookup chain: interceptors run in order, each may answer or
 * proceed to the next; past the last one the answer is an empty result. */
package com.heytap.common.interceptor

import com.heytap.common.bean.DnsResult
import com.heytap.httpdns.address.DnsIndex

interface Interceptor {
    fun intercept(chain: Chain): DnsResult

    interface Chain
}

interface LookupInterceptor : Interceptor

/** A host lookup with its extras, which interceptors set for the ones after them. */
class LookupRequest(val dnsIndex: DnsIndex, val requestTag: String? = null, val ignoreCache: Boolean = false) {
    val extras: MutableMap<String, Any> = mutableMapOf()

    fun getBooleanExtra(key: String, def: Boolean): Boolean = extras[key] as? Boolean ?: def
}

class RealChain(private val interceptors: List<LookupInterceptor>, private val index: Int, val request: LookupRequest) :
    Interceptor.Chain {
    fun proceed(request: LookupRequest): DnsResult =
        if (index < interceptors.size) {
            interceptors[index].intercept(RealChain(interceptors, index + 1, request))
        } else {
            DnsResult(request, null, null, emptyList(), 0, "", null, 0)
        }
}
