package app.nearx.cloudconfig

/** The config server environment. */
enum class CloudConfigEnv(val isTest: Boolean) {
    TEST(true),
    RELEASE(false);

    /** The test server's update-check URL: the system property cloudconfig.url.test ("" when unset). */
    fun url(): String = System.getProperty("cloudconfig.url.test").orEmpty()
}

/** A release region's config server: the system property cloudconfig.url.<region> ("" when unset). */
class AreaCode(private val region: String) {
    fun url(): String = System.getProperty("cloudconfig.url.${region.lowercase()}").orEmpty()
}
