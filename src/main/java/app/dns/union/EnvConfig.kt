package app.dns.union

object EnvConfig {
    /** The server environment the HTTP client talks to. */
    enum class ApiEnv { DEV, TEST, RELEASE }
}
