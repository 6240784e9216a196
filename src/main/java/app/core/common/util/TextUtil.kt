/*
 * Null-safe helpers: a null Int reads as 0, a null or empty string counts as empty, and IP checks
 * pass through.
 */
package app.core.common.util

import base.util.UnionCodecUtil

object TextUtil {
    fun orZero(value: Int?): Int = value ?: 0

    fun isNotEmpty(s: String?): Boolean = !s.isNullOrEmpty()

    fun isIpv4(ip: String) = UnionCodecUtil.isIpv4(ip)

    fun isIpv6(ip: String) = UnionCodecUtil.isIpv6(ip)

    fun toIpBytes(ip: String) = UnionCodecUtil.ipToBytes(ip)
}
