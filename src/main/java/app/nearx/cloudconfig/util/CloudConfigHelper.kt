package app.nearx.cloudconfig.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object CloudConfigHelper {
    /** The name of this process, or null when the system does not list it. */
    fun getProcessName(context: Context): String? =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.runningAppProcesses
            ?.firstOrNull { it.pid == Process.myPid() }?.processName
}
