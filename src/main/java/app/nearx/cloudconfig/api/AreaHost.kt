package app.nearx.cloudconfig.api

import app.nearx.cloudconfig.CloudConfig

/** Gives the update-check URL of the config server for the device's area. */
interface AreaHost {
    /** Called once the CloudConfig has its services. */
    fun init(cloudConfig: CloudConfig) {}

    fun host(): String?
}
