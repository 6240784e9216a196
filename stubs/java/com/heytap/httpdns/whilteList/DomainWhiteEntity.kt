/* Stand-in for the HTTP platform's white-list entry (DomainWhiteEntity): plain data. */
package com.heytap.httpdns.whilteList

data class DomainWhiteEntity(val host: String)
