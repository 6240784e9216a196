/*
 * Every method routes to print with its priority. print drops messages below the threshold and
 * writes the rest under the fixed tag, with the caller's tag prefixed in brackets.
 */
package app.common

import android.util.Log
import app.cloud.log.Logger

/** Writes the cloud-config log to android.util.Log at [level] (Log.VERBOSE..Log.ERROR) and above. */
class CloudLoggerImpl(private val level: Int, private val tag: String) : Logger {
    override fun debug(tag: String, msg: String) = print(Log.DEBUG, tag, msg, null)
    override fun info(tag: String?, msg: String) = print(Log.INFO, tag, msg, null)
    override fun warn(tag: String, msg: String) = print(Log.WARN, tag, msg, null)
    override fun log(tag: String, msg: String) = print(Log.VERBOSE, tag, msg, null)
    /**
     * Arguments, when given, fill String.format placeholders in msg.
     */
    override fun error(tag: String, msg: String, t: Throwable?, args: Array<Any>) =
        print(Log.ERROR, tag, if (args.isEmpty()) msg else msg.format(*args), t)

    private fun print(priority: Int, subTag: String?, msg: String, t: Throwable?) {
        // With level Log.INFO (4), debug (3) and log (2) messages are dropped.
        if (priority < level) return
        Log.println(priority, tag, "[$subTag] $msg" + (t?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
    }
}
