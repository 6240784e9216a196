package app.nearx.cloudconfig.util

import app.cloud.log.Logger

/** The cloud-config log for code without a CloudConfig at hand: the latest CloudConfig's logger. */
object Log {
    @Volatile
    var instance: Logger? = null
}
