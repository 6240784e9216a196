package app.cloud.config.core

import android.content.Context
import android.net.ConnectivityManager

object DeviceInfo {
    object Network {
        /** "WIFI", "MOBILE" (or another connected type's name), or "UNKNOWN" when not connected. */
        @Suppress("DEPRECATION")
        fun currentType(context: Context): String =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                ?.activeNetworkInfo?.takeIf { it.isConnected }?.typeName?.uppercase() ?: "UNKNOWN"
    }
}
