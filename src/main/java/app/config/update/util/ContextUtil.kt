package app.config.update.util

import android.content.Context
import android.content.pm.PackageManager

object ContextUtil {
    /** The app key from the manifest meta-data KENG_APPKEY, or null when it is not set. */
    fun appKey(context: Context): String? = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("KENG_APPKEY")
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
