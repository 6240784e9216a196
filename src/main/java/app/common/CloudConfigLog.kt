package app.common

/** Log levels of the cloud-config log (android.util.Log priorities). */
object CloudConfigLog {
    const val LEVEL_VERBOSE = android.util.Log.VERBOSE
}
