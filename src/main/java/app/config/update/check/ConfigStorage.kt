/*
 * Keeps one product's cloud configuration on disk, separately for each set of conditions. It
 * builds the directory tree (root, condition folder, files and temp), the database names and the
 * SharedPreferences file from the product id, app key, test flag and encoded conditions.
 * listLocalConfigs scans the files folder and the app's databases, and addConfigIfNewer keeps only
 * the newest version of each config id, deleting older copies at paths built by buildConfigPath.
 * clearOtherConditions removes the folders, databases and preference files of the same product's
 * other condition sets. Config versions, loaded markers, the product version and the check state
 * are kept in the preferences file.
 */
package app.config.update.check

import app.cloud.log.Logger
import app.nearx.cloudconfig.CloudConfigEnv
import app.config.update.api.ConfigStore
import app.config.update.model.ConfigInfo
import app.config.update.util.ContextUtil
import app.core.ext.encodeKey
import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.util.HashSet
import java.util.UUID

class ConfigStorage(
    private val context: Context,
    env: CloudConfigEnv,      // 环境：是否 test，决定配置目录前缀
    productId: String,    // 产品号：用于构建配置路径
    configRootDir: String,
    conditions: String,
    private val logger: Logger?,

    val debugMode: Boolean
) : ConfigStore {
    /**
     * 产品号 + 标识（默认 app）+ 是否是test
     */
    private val configKey: String = "${productId}_${ContextUtil.appKey(context) ?: "app"}${
        if (env.isTest) "_test" else ""
    }"

    /**
     * Starts with RESOURCE_CONFIG_KEY_PREFIX, which is how clearOtherConditions tells condition
     * folders apart from other entries in configDir.
     */
    private val conditionsKey = "$RESOURCE_CONFIG_KEY_PREFIX${conditions.encodeKey()}"
    /**
     * Nearx_configKey_conditionsKey_
     */
    private val filePrefix = "$NEARX_PREFIX${configKey}_${conditionsKey}_"
    /**
     * Starts at -1. It is written to preferences only when onUpdateChecked runs.
     */
    var checkState = -1

    /**
     * CloudConfig@Nearx_编码后的configKey_conditionsKey
     */
    private val sharedPrefsName = "${SP_PREFIX}${configKey.encodeKey()}_${conditionsKey}"

    /**
     * Lazy, so the preferences file is opened on first access, not at construction.
     */
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE)
    }
    /**
     * Only listed by clearOtherConditions, to find the preference files of other condition sets.
     */
    private val sharedPrefsDir: File? by lazy { File(context.dataDir, "shared_prefs") }
    /**
     * 配置总目录
     */
    private val configDir: File by lazy {
        if (configRootDir.isNotEmpty()) {
            // 配置总目录：外部 configRootDir
            File("${configRootDir}${File.separator}$configKey").apply {
                // If the directory exists or can be created, return@lazy makes it the value.
                // Otherwise it falls through to the private app directory below.
                if (exists() || mkdirs()) {
                    return@lazy this
                }
                logWithDefaultTag("create Dir[$this] failed.., use Default Dir")
            }
        }
        // 没配置或创建失败，使用默认目录 context.getDir(configKey, Context.MODE_PRIVATE)
        context.getDir(configKey, Context.MODE_PRIVATE)
    }

    /**
     * 配置总目录/当前 conditions 目录。
     */
    private val conditionsDir by lazy {
        // mkdir is not recursive. It works because reading configDir has already made sure the
        // parent exists.
        File("${configDir}${File.separator}$conditionsKey").apply {
            if (!exists()) {
                mkdir()
            }
        }
    }

    val conditionsDirectory: File
        get() = conditionsDir


    /**
     * conditions 目录/files，存放非数据库来源的配置文件
     */
    private val filesDir: File by lazy {
        // Also uses a plain mkdir, which depends on conditionsDirectory being created first.
        File("$conditionsDirectory${File.separator}files").apply {
            if (!exists()) {
                mkdir()
            }
        }
    }

    /**
     * conditions 目录/temp
     */
    private val tempDir: File by lazy {
        File("$conditionsDir${File.separator}temp").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     * Reads 0 when the value was never stored. The setter saves asynchronously with apply, then
     * logs the new value.
     */
    var productVersion: Int
        get() = preferences.getInt(KEY_PRODUCT_VERSION, 0)
        set(value) {
            preferences.edit().putInt(KEY_PRODUCT_VERSION, value).apply()
            "update product version. {ProductVersion -> $value}".let {
                logMessage(it, DATA_SOURCE)
            }
        }

    /**
     * Nothing in this class writes this key, so here it reads 0 unless it was stored elsewhere.
     */
    val conditionsDimen: Int
        get() = preferences.getInt(KEY_CONDITIONS_DIMEN, 0)

    fun markConfigLoaded(configId: String, configVersion: Int) {
        // This key, "<id>_<version>", differs from the bare-id version key, so a loaded flag
        // survives a version change and is read back by isConfigLoaded.
        preferences.edit().putBoolean("${configId}_${configVersion}", true).apply()
    }

    fun setConfigVersion(configId: String, configVersion: Int) {
        // Stored under the bare config id. configVersion reads this key and deleteOldConfigs
        // removes it.
        preferences.edit().putInt(configId, configVersion).apply()
    }

    /**
     * 清除其他 conditions 的数据
     */
    fun clearOtherConditions() {
        // 清除其他 conditions 的目录
        configDir.listFiles()
            .filterTo(mutableListOf()) { it.name.startsWith(RESOURCE_CONFIG_KEY_PREFIX) && it.name != conditionsKey }
            .forEach {
                logMessage("delete other conditions file source: $it", LOG_TAG)
                it.deleteRecursively()
            }
        // Keeps databases of this product/env that belong to another condition set. Example: with
        // configKey "p1_app", "Nearx_p1_app_NearxB_foo@2" is deleted when filePrefix ends in
        // "NearxA_".
        context.databaseList().filterTo(mutableListOf()) {
            it.matches("$NEARX_PREFIX${configKey}_\\S+@\\d+$".toRegex()) && !it.matches("^$filePrefix\\S+@\\d+$".toRegex())
        }.forEach {
            logMessage("delete other conditions data source: $it", LOG_TAG)
            context.deleteDatabase(it)
        }
        sharedPrefsDir?.listFiles { _, name ->
            name.startsWith("CloudConfig@Nearx_${configKey.encodeKey()}_") && name != "$sharedPrefsName.xml"
        }
            ?.forEach {
                logMessage("delete other conditions sharedPreference: $it", LOG_TAG)
                // getSharedPreferences needs the name without ".xml", so everything from the first
                // dot on is cut. The commit clears any cached instance synchronously before the
                // file itself is deleted.
                with(context.getSharedPreferences(it.name.let { name ->
                    val index = name.indexOf(".")
                    if (index != -1) {
                        name.substring(0, index)
                    } else name
                }, Context.MODE_PRIVATE)) {
                    edit().apply {
                        clear()
                        commit()
                    }
                }
                it.delete()
            }
    }

    fun listLocalConfigs(): List<ConfigInfo> {
        val configInfoList = mutableListOf<ConfigInfo>()
        // 获取 files 目录下的配置
        filesDir.listFiles(NearxFileFilter)?.forEach {
            logMessage(">> local cached fileConfig is $it", LOG_TAG)
            // 文件与目录分别对应两种来源类型
            addConfigIfNewer(if (it.isFile) SOURCE_SDCARD else SOURCE_ASSET, configInfoList, it)
        }
        context.databaseList()
            .filterTo(mutableListOf()) { it.matches("^$filePrefix\\S+@\\d+$".toRegex()) }
            .forEach {
                logMessage(">> find local config database is [${it}]", LOG_TAG)
                // File(it) only wraps the bare database name so that addConfigIfNewer can parse
                // it. It is not a real path.
                addConfigIfNewer(SOURCE_DATABASE, configInfoList, File(it))
            }
        // 去重
        val set = HashSet<String>()

        // addConfigIfNewer inserts a newer version at index 0 without removing the older entry, so
        // keeping the first item per id keeps the newest. Example: [foo@5, foo@2] becomes [foo@5].
        return configInfoList.filter {
            set.add(it.configId)
        }
    }


    // 临时文件：Nearx_<id>@<version>_<UUID.randomUUID>_<suffix>
    override fun buildConfigPath(configId: String, version: Int, type: Int, suffix: String): String =
        "${configId}@${version}".let {
            // Example for id "foo" and version 3: a database gives the database path of
            // "<filePrefix>foo@3", and SOURCE_SDCARD gives "<filesDir>/Nearx_foo@3".
            when (type) {
                SOURCE_DATABASE -> context.getDatabasePath("${filePrefix}${it}").absolutePath
                SOURCE_SDCARD -> StringBuilder().apply {
                    append(filesDir)
                    append(File.separator)
                    append(NEARX_PREFIX)
                    append(it)
                }.toString()

                SOURCE_ASSET -> StringBuilder().apply {
                    append(filesDir)
                    append(File.separator)
                    append(File.separator)
                    append(NEARX_PREFIX)
                    append(it)
                }.toString()

                else -> StringBuilder().apply {
                    // Any other type gets a unique temp path. The random UUID keeps repeated calls
                    // for the same id and version from colliding, and the directory is created
                    // here on demand.
                    val tempDir = File(
                        "$conditionsDirectory${File.separator}temp"
                    )
                    if (!tempDir.exists()) {
                        tempDir.mkdirs()
                    }
                    append(tempDir)
                    append(File.separator)
                    append(NEARX_PREFIX)
                    append(it)
                    append("_")
                    append(UUID.randomUUID())
                    append("_")
                    append(suffix)
                }.toString()
            }
        }

    /**
     * 根据文件来源类型，比较版本，决定 config 是否应该添加到 configList 中，并删除较旧的版本
     *  @param type 文件来源类型
     */
    fun addConfigIfNewer(type: Int, configList: MutableList<ConfigInfo>, config: File) {
        // File entries are named "Nearx_<id>@<v>", while database names carry the longer
        // filePrefix, so a different prefix length is stripped for each.
        val prefixLen = if ((type == SOURCE_ASSET) || (type == SOURCE_SDCARD)) NEARX_PREFIX.length else filePrefix.length
        // Example: "Nearx_foo@3" leaves "foo@3", giving id "foo" and version 3. A name without "@"
        // gives version 0, because the whole remainder fails toIntOrNull.
        val parts = config.name.substring(prefixLen).split("@")
        val id = parts.first()
        val version = parts.last().toIntOrNull() ?: 0
        val oldConfig = configList.firstOrNull { it.configId == id }
        if (oldConfig == null) {
            configList.add(ConfigInfo(id, type, version))
        } else {
            when {
                // The newcomer wins. The older copy is deleted at the path rebuilt from its own
                // type and version.
                oldConfig.version < version -> {
                    //删除旧的版本
                    val oldFile = File(
                        buildConfigPath(
                            id,
                            oldConfig.version,
                            oldConfig.type
                        )
                    )

                    // Databases are removed by name through Context.deleteDatabase, not as plain
                    // files.
                    if (oldConfig.type == SOURCE_DATABASE) {
                        context.deleteDatabase(oldFile.name)
                    } else {
                        oldFile.deleteRecursively()
                    }

                    logMessage("delete old data source(${oldConfig.type}): $oldFile", LOG_TAG)
                    configList.add(0, ConfigInfo(id, type, version))
                }

                else -> {
                    // An equal or lower version counts as a duplicate, so the incoming copy is the
                    // one deleted.
                    logMessage("delete old data source($type): $oldConfig", LOG_TAG)
                    if (type == SOURCE_DATABASE) {
                        context.deleteDatabase(config.name)
                    } else {
                        config.deleteRecursively()
                    }
                }
            }
        }
    }

    /**
     *  配置 id 为 [configId] 的配置，删除旧版本
     *  @param configId 配置 id
     *  @param type 配置类型
     *  @param configFile 配置文件，非数据库类型时删除其所在目录下同 id 的文件
     */
    fun deleteOldConfigs(
        configId: String,
        type: Int,
        configFile: File
    ) {
        if (type == SOURCE_DATABASE) {
            // Deletes every version of this id under the current condition set, whatever
            // configFile points at.
            context.databaseList().filterTo(mutableListOf()) { it.matches("^${filePrefix}$configId@\\d+$".toRegex()) }
                .forEach {
                    context.deleteDatabase(it)

                    logMessage("delete old data source($type): $it", LOG_TAG)
                }
        } else {
            // Removes every sibling named "Nearx_<id>@<n>", including configFile itself when its
            // name matches.
            configFile.parentFile?.listFiles(ConfigIdFileFilter(configId))?.forEach {
                it.deleteRecursively()
                logMessage("delete old data source($type): $it", LOG_TAG)
            }
        }

        // After this, configVersion returns its default. The "<id>_<version>" loaded flags stay.
        preferences.edit().remove(configId).apply()
    }

    /** Keeps the outcome of the last update check: -1 all applied, 1 a wifi-only item waits, 0 failed. */
    fun onUpdateChecked() {
        // Persists whatever checkState currently holds under KEY_CHECK_STATE.
        preferences.edit().putInt(KEY_CHECK_STATE, checkState).apply()
    }

    fun configVersion(configId: String, defVersion: Int = 0): Int =
        preferences.getInt(configId, defVersion)

    fun isConfigLoaded(configId: String, configVersion: Int): Boolean =
        preferences.getBoolean("${configId}_${configVersion}", false)

    companion object {
        const val RESOURCE_CONFIG_KEY_PREFIX = "Nearx"
        const val NEARX_PREFIX = "Nearx_"
        const val SP_PREFIX = "CloudConfig@Nearx_"
        const val KEY_PRODUCT_VERSION = "ProductVersion"
        const val KEY_CONDITIONS_DIMEN = "ConditionsDimen"
        const val KEY_CHECK_STATE = "CheckState"
        const val DATA_SOURCE = "DataSource"
        const val LOG_TAG = "DirData"
        // Type codes shared by buildConfigPath, addConfigIfNewer and deleteOldConfigs.
        const val SOURCE_DATABASE = 1
        const val SOURCE_SDCARD = 2
        const val SOURCE_ASSET = 3
        // The id part may hold only letters, digits, "_" and "-". NearxFileFilter uses this
        // pattern.
        val NEARX_PATTERN = "^Nearx_[A-Za-z0-9_-]+@\\d+$".toRegex()
    }

    /**
     * 递归删除文件或目录
     */
    private fun File.deleteRecursively() {
        // Children are deleted first because File.delete fails on a non-empty directory. Failed
        // deletes are ignored.
        if (isDirectory) {
            listFiles()?.forEach { it.deleteRecursively() }
        }
        delete()
    }

    /**
     * 打印日志
     */
    private fun logMessage(msg: String, tag: String) {
        // Nothing is logged when no logger was given.
        logger?.debug(tag, msg)
    }

    /**
     * 打印默认日志
     */
    private fun logWithDefaultTag(msg: String, tag: String = LOG_TAG) {
        logger?.debug(tag, msg)
    }
}
