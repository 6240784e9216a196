/*
 * Four levelled message methods plus error, which also takes a throwable and format arguments.
 */
package app.cloud.log

/** The cloud-config log. */
interface Logger {
    fun debug(tag: String, msg: String)
    fun info(tag: String?, msg: String)
    fun warn(tag: String, msg: String)
    fun log(tag: String, msg: String)
    fun error(tag: String, msg: String, t: Throwable?, args: Array<Any>)
}
