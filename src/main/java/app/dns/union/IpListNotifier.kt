package app.dns.union

import java.util.concurrent.CopyOnWriteArrayList

/** Tells the registered listeners (e.g. a connection pool) that a host's ips changed. */
object IpListNotifier {
    val listeners = CopyOnWriteArrayList<(String, List<String>) -> Unit>()

    fun notifyIpChange(host: String, ips: List<String>) {
        listeners.forEach { it(host, ips) }
    }
}
