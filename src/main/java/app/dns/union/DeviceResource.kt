package app.dns.union

import android.content.Context
import android.content.SharedPreferences
import com.heytap.common.Logger
import com.heytap.common.component.Device
import java.util.concurrent.ExecutorService

/** What the DNS parts share: context, logger, settings, the device component and the IO executor. */
class DeviceResource(
    val context: Context,
    val logger: Logger,
    val spConfig: SharedPreferences,
    val deviceInfo: Device,
    val ioExecutor: ExecutorService
)
