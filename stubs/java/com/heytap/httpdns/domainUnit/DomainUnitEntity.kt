/* Stand-in for the HTTP platform's domain unit entry (DomainUnitEntity): plain data. */
package com.heytap.httpdns.domainUnit

data class DomainUnitEntity(val dnUnitSet: String, val id: Long, val host: String, val aug: String, val networkType: String)
