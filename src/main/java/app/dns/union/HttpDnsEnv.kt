package app.dns.union

/** Where HTTP-DNS runs: the region sent to the server and the DNS server's base URL. */
class HttpDnsEnv(val region: String, val serverUrl: String)
