/* Stand-ins for the HTTP platform's ip ordering helpers: a comparator (heavier first) and a pick
 * weighted by IpInfo.weight (uniform when no entry has weight). */
package com.heytap.common.util

import okhttp3.httpdns.IpInfo
import kotlin.random.Random

object IpInfoComparator : Comparator<IpInfo> {
    override fun compare(a: IpInfo, b: IpInfo) = b.weight.compareTo(a.weight)
}

object WeightedRandom {
    fun pick(list: List<IpInfo>): IpInfo? {
        if (list.isEmpty()) return null
        val total = list.sumOf { maxOf(it.weight, 0) }
        if (total == 0) return list[Random.nextInt(list.size)]
        var point = Random.nextInt(total)
        return list.first { point -= maxOf(it.weight, 0); point < 0 }
    }
}
