package app.cloud.config.core.update.task

import app.config.update.check.ConfigStorage
import app.task.stat.TaskStat
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * Places a downloaded config (a zip) for its source type: the stored versions of the id are removed,
 * the content is unpacked to the new version's path, the version is stored and the task stat ends
 * at step 4 with that path. The temp download is deleted in any case.
 */
abstract class ConfigFileTask(
    private val dirConfig: ConfigStorage,
    private val result: DownloadResult,
    private val taskStat: TaskStat,
    private val sourceType: Int
) {
    fun process() {
        val data = result.configData!!
        val download = File(result.filePath!!)
        try {
            val dest = File(dirConfig.buildConfigPath(data.configId, data.version, sourceType))
            dirConfig.deleteOldConfigs(data.configId, sourceType, dest)
            taskStat.updateStep(3)
            ZipInputStream(download.inputStream()).use { unpack(it, dest) }
            dirConfig.setConfigVersion(data.configId, data.version)
            taskStat.updateStep(4, dest.path)
        } catch (e: Exception) {
            taskStat.recordError(e)
        } finally {
            download.delete()
        }
    }

    /** Writes the zip's first entry to [dest]. */
    protected open fun unpack(zip: ZipInputStream, dest: File) {
        zip.nextEntry ?: throw IOException("empty config package")
        dest.parentFile?.mkdirs()
        dest.outputStream().use { zip.copyTo(it) }
    }
}

/** A file config (type 2): one file in the files folder. */
class UnzipTask(dirConfig: ConfigStorage, result: DownloadResult, taskStat: TaskStat) :
    ConfigFileTask(dirConfig, result, taskStat, ConfigStorage.SOURCE_SDCARD)

/** A database config (type 1): the SQLite file in the app's databases. */
class DbTask(dirConfig: ConfigStorage, result: DownloadResult, taskStat: TaskStat) :
    ConfigFileTask(dirConfig, result, taskStat, ConfigStorage.SOURCE_DATABASE)

/** A plugin config (type 3): every entry of the zip in a folder of the files folder. */
class PluginTask(dirConfig: ConfigStorage, result: DownloadResult, taskStat: TaskStat) :
    ConfigFileTask(dirConfig, result, taskStat, ConfigStorage.SOURCE_ASSET) {
    override fun unpack(zip: ZipInputStream, dest: File) {
        while (true) {
            val entry = zip.nextEntry ?: break
            val file = File(dest, entry.name)
            if (entry.isDirectory) file.mkdirs() else {
                file.parentFile?.mkdirs()
                file.outputStream().use { zip.copyTo(it) }
            }
        }
    }
}
