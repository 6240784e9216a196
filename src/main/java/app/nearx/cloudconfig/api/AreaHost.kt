package app.nearx.cloudconfig.api

/** Gives the update-check URL of the config server for the device's area. */
interface AreaHost {
    fun host(): String?
}
