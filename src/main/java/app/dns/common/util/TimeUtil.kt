/*
 * Wraps the system wall clock, in milliseconds since the Unix epoch.
 */
package app.dns.common.util

object TimeUtil {
    fun currentTimeMillis() = System.currentTimeMillis()
}
