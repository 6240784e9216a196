/* Stand-in for the HTTP platform's statistics helper: keeps the reports it is given. */
package com.heytap.nearx.taphttp.statitics

import java.util.concurrent.CopyOnWriteArrayList

class HttpStatHelper {
    val reports = CopyOnWriteArrayList<String>()

    fun reportDnsFail(path: String, host: String, region: String, netType: String, aug: String, error: String) {
        reports.add("$path $host $error")
    }

    fun saveHttpUnknownHostMessage(callStat: Any, info: Any) {
        reports.add("unknown host $info")
    }
}
