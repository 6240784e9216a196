package app.dns.common.device

import com.heytap.common.component.Device

/** The device facts HTTP-DNS sends: network type, OS version, model and carrier. */
interface CarrierInfo : Device {
    fun networkType(): String

    fun osVersion(): String

    fun deviceModel(): String

    fun carrierName(): String?
}
