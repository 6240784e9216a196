package app.net.dns.allnet

import android.content.Context
import app.dns.union.DeviceResource
import app.dns.union.DnsDatabase
import app.dns.union.HttpDnsEnv
import httpdns.allnet.AllnetDnsResolver
import okhttp3.httpdns.IpInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

/** The allnet HTTP-DNS entry point: set up once by DnsManager, then one resolver per host. */
object AllnetDnsHelper {
    private class Setup(val appId: String, val appSecret: String, val env: HttpDnsEnv, val resource: DeviceResource, val database: DnsDatabase)

    @Volatile private var setup: Setup? = null
    private val resolvers = ConcurrentHashMap<String, AllnetDnsResolver>()

    fun init(
        context: Context, appId: String, appKey: String, appSecret: String, executor: ExecutorService,
        env: HttpDnsEnv, resource: DeviceResource, database: DnsDatabase
    ) {
        resolvers.clear()
        setup = Setup(appId, appSecret, env, resource, database)
    }

    /** The host's ips from the resolver's caches or the server; null before init. The resolver always
     * reads its caches first, so useCache changes nothing. */
    fun lookup(host: String, requestTag: String?, useCache: Boolean): Collection<IpInfo>? {
        val current = setup ?: return null
        val resolver = resolvers.getOrPut(host) { AllnetDnsResolver(host, current.env, current.resource, current.database) }
        return resolver.lookupDnsList("http://$host", false, current.appId, current.appSecret)
    }

    /** The connect retries allnet grants a host: 1 once set up, else 0. */
    fun resolveFlag(): Int = if (setup != null) 1 else 0
}
