/*
 * Stand-ins for the cloud-config SDK's wire beans of the update check (com.heytap.nearx.cloudconfig.bean):
 * plain data, carried as JSON by app.config.update.check.CheckUpdateRequest.
 */
package com.heytap.nearx.cloudconfig.bean

/** One config asked about, with the version held locally. */
data class CheckUpdateConfigItem(val config_code: String?, val version: Int?)

/** The server's answer for one config: its version and where to download it (url, signed by sign). */
data class UpdateConfigItem(
    val config_code: String?,
    val type: Int?,
    val version: Int?,
    val download_under_wifi: Int?,
    val url: String?,
    val sign: String?
)

data class CheckUpdateConfigResponse(
    val error_code: Int,
    val item_list: List<UpdateConfigItem> = emptyList(),
    val product_max_version: Long?
)
