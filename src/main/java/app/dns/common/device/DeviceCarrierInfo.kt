/*
 * Answers the HTTP-DNS device questions from Android system services and build constants, reading
 * each value afresh on every call.
 */
package app.dns.common.device

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager

/** CarrierInfo read from Android: "WIFI", "MOBILE" or "UNKNOWN", the release, the model and the
 * network operator's name. */
class DeviceCarrierInfo(private val context: Context) : CarrierInfo {
    @Suppress("DEPRECATION")
    override fun networkType(): String {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo
        return when {
            // No active network, or one not yet connected, reports UNKNOWN; any connected type
            // other than Wi-Fi counts as MOBILE.
            info == null || !info.isConnected -> "UNKNOWN"
            info.type == ConnectivityManager.TYPE_WIFI -> "WIFI"
            else -> "MOBILE"
        }
    }

    override fun osVersion(): String = Build.VERSION.RELEASE

    override fun deviceModel(): String = Build.MODEL

    /**
     * Null when the telephony service is not available.
     */
    override fun carrierName(): String? =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkOperatorName
}
