package app.cloud.config.core.update.task

import app.config.update.check.ConfigStorage
import app.nearx.net.HttpClient
import app.nearx.net.HttpRequest
import app.task.stat.TaskStat
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import java.io.File
import java.io.IOException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** The config a download is for. */
data class ConfigData(val configId: String, val version: Int)

/** A finished download: the verified file at [filePath] when [isSuccess]. */
class DownloadResult(val isSuccess: Boolean, val configData: ConfigData?, val filePath: String?)

/**
 * Downloads an update item to a temp file and checks it against its sign: the hex HMAC-SHA256 of
 * the file with the signature key. Steps 1 (downloading) and 2 (verified) go to the task stat.
 */
class DownloadTask(
    private val dirConfig: ConfigStorage,
    private val httpClient: HttpClient,
    private val taskStat: TaskStat,
    private val item: UpdateConfigItem,
    private val signatureKey: String,
    private val timeoutMs: Int
) {
    val downloader: Lazy<Downloader> = lazy { Downloader() }

    inner class Downloader {
        fun download(): DownloadResult {
            val data = ConfigData(item.config_code!!, item.version!!)
            return try {
                taskStat.updateStep(1)
                val response = httpClient.execute(HttpRequest(item.url!!, timeoutMs = timeoutMs))
                if (response.code != 200) throw IOException("download failed, HTTP ${response.code}")
                if (!sign(response.body, signatureKey).equals(item.sign, ignoreCase = true)) {
                    throw SecurityException("signature check failed for ${data.configId}")
                }
                val file = File(dirConfig.buildConfigPath(data.configId, data.version, 0, "download"))
                file.writeBytes(response.body)
                taskStat.updateStep(2)
                DownloadResult(true, data, file.path)
            } catch (e: Exception) {
                taskStat.recordError(e)
                DownloadResult(false, data, null)
            }
        }
    }

    companion object {
        fun sign(data: ByteArray, key: String): String =
            Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA256")) }
                .doFinal(data).joinToString("") { "%02x".format(it) }
    }
}
