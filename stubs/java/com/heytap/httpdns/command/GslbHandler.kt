/* Stand-in for the HTTP platform's GSLB command handler: the command format is not known, so it
 * only records each command ("<host> <command>") and adds no request headers. */
package com.heytap.httpdns.command

import android.net.Uri
import app.dns.union.DnsManager
import java.util.concurrent.CopyOnWriteArrayList

class GslbHandler(dnsManager: DnsManager) {
    fun handleCommand(uri: Uri, cmd: String) {
        commands.add("${uri.host} $cmd")
    }

    fun requestHeaders(host: String): Map<String, String> = emptyMap()

    companion object {
        val commands = CopyOnWriteArrayList<String>()
    }
}
