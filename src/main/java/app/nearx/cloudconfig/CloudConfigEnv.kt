package app.nearx.cloudconfig

/** The config server environment. */
enum class CloudConfigEnv(val isTest: Boolean) {
    TEST(true),
    RELEASE(false)
}
