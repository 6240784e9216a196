package app.nearx.cloudconfig.api

/** Receives the errors of the cloud-config work. */
interface ExceptionHandler {
    fun onException(message: String, t: Throwable)
}
