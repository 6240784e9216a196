/* Stand-ins for the HTTP platform's component interfaces: the device component and the request-
 * and response-header hooks that HeyCenter runs. */
package com.heytap.common.component

interface Device

interface RequestHeaderHandler {
    fun handleRequestHeader(url: String): Map<String, String>
}

interface ResponseHeaderInterceptor {
    fun interceptResponseHeader(url: String, headerGet: (String) -> String?)
}
