/*
 * Runs the client side of a config update check. It sends the local versions of the requested
 * config codes to the area host, checks the answer, and then downloads, deletes or rejects each
 * returned item, reporting every outcome through StateListener. checkUpdate is the entry point,
 * called directly or through requestUpdate on CloudConfigScheduler. It calls validateResponse,
 * then applyUpdateItems, which calls downloadWithRetry for each item whose server version is
 * newer. checkingCodes allows one check per code at a time, downloadingCodes tracks codes being
 * downloaded, and netMismatchFlags carries network reasons from the downloads back to checkUpdate,
 * which turns them into checkState and a RetryPolicy result.
 */
package app.config.update.check

import android.content.Context
import app.cloud.config.core.DeviceInfo
import app.nearx.cloudconfig.api.AreaHost
import app.cloud.config.core.api.StateListener
import app.nearx.cloudconfig.retry.RetryPolicy
import app.task.stat.TaskStat
import app.nearx.cloudconfig.task.CloudConfigScheduler
import app.cloud.config.core.update.task.DbTask
import app.cloud.config.core.update.task.DownloadTask
import app.cloud.config.core.update.task.PluginTask
import app.cloud.config.core.update.task.UnzipTask
import app.nearx.net.HttpClient
import app.cloud.log.Logger
import app.common.file.path.configFilePath
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import java.io.File
import java.util.concurrent.CopyOnWriteArraySet

class ConfigUpdateChecker(
    val dirConfig: ConfigStorage,
    val logger: Logger,
    val stateListener: StateListener,
    val httpClient: HttpClient,
    val areaHost: AreaHost,
    val retryPolicy: RetryPolicy,
    val checkUpdateRequest: CheckUpdateRequest,
    val signatureKey: String,
    val logic: ConfigLogic
) {
    /**
     * Codes whose download has started; added in applyUpdateItems and removed in
     * removeDownloading, both under lock, and it may hold the same code more than once.
     */
    val downloadingCodes = mutableListOf<String>()

    /**
     * Empty array used only as the monitor for downloadingCodes.
     */
    val lock = ByteArray(0)

    /**
     * Codes of checks now in flight. The check-then-add in checkUpdate is synchronized on this
     * set, so two callers cannot both claim the same code.
     */
    val checkingCodes = CopyOnWriteArraySet<String?>()

    // 网络相关的失败标记：1 为仅 Wifi 下载的配置项未能下载，0 为网络状态未知
    val netMismatchFlags = mutableListOf<Int>()

    /**
     * remove drops only one occurrence, so a code that was added twice stays listed once after one
     * call.
     */
    fun removeDownloading(configId: String) {
        synchronized(lock) {
            if (downloadingCodes.contains(configId)) {
                downloadingCodes.remove(configId)
            }
        }
    }

    /**
     * @param context context 上下文
     * @param list 请求更新列表
     * 1. 检查相应产品列表更新包
     * 2. 监听响应Item [item_list]
     */
    fun checkUpdate(context: Context, list: List<CheckUpdateConfigItem>) {
        try {
            val checkList = mutableListOf<CheckUpdateConfigItem>()
            // Only codes not already being checked are sent. For example, with {a} in flight and
            // list [a, b], only b is requested; if every code is in flight, the method returns
            // without any callback.
            synchronized(checkingCodes) {
                for (item in list) {
                    if (!checkingCodes.contains(item.config_code)) {
                        checkList.add(item)
                    }
                }
                if (checkList.isEmpty()) {
                    return
                } else {
                    checkingCodes.addAll(checkList.map {
                        // onConfigChecking fires once for each code claimed here, while the set's
                        // lock is still held.
                        stateListener.onConfigChecking(it.config_code.toString())
                        it.config_code
                    })
                }
            }
            logMessage("will checking $checkList", "Request")
            val response = try {
                checkUpdateRequest.request(
                    areaHost.host(),
                    checkList,
                    dirConfig.conditionsDimen
                )
            } finally {
                // Codes are released as soon as the request ends, answered or thrown, before
                // validation. A later call can check them again even if this one fails.
                checkingCodes.removeAll(checkList.map { it.config_code })
            }
            // Any error_code other than 200 fails the whole batch: one RetryPolicy failure plus a
            // -101 report for each requested code.
            if (response.error_code != 200) {
                logMessage(
                    "request failed, errorCode is ${response.error_code}. please check network , request params or server response",
                    "Request"
                )
                reportCheckFailure(checkList)
                return
            }
            val itemList = response.item_list
            if (itemList.isNullOrEmpty()) {
                logMessage(
                    "config update list is empty, need not to pull new configs",
                    "Request"
                )
                reportCheckFailure(checkList)
                // An empty item list still stores a positive max version, yet the batch is
                // reported as failed above.
                response.product_max_version?.let {
                    if (it > 0) {
                        dirConfig.productVersion = it.toInt()
                    }
                }
                return
            }
            // validateResponse has already reported the first missing code, so this path returns
            // with no RetryPolicy call.
            if (!validateResponse(checkList, response)) {
                return
            }
            if (response.product_max_version != null && response.product_max_version!! > 0) {
                // Cleared before applying, so checkState is derived only from the flags this
                // batch's downloads add.
                netMismatchFlags.clear()
                if (applyUpdateItems(context, itemList)) {
                    // The product version is stored and checkState reset to -1 only when every
                    // item applied successfully.
                    dirConfig.productVersion = response.product_max_version!!.toInt()
                    dirConfig.checkState = -1
                    retryPolicy.onCheckSuccess()
                } else {
                    // 1：有仅 Wifi 下载的配置项因网络不匹配未下载
                    dirConfig.checkState = if (netMismatchFlags.contains(1)) 1 else 0
                    // A debug build whose failure was a wifi-only network mismatch does not count
                    // as a check failure for RetryPolicy.
                    if (!(dirConfig.checkState == 1 && dirConfig.debugMode)) {
                        retryPolicy.onCheckFailed(System.currentTimeMillis().toString())
                    }
                }
                // Runs after both outcomes, so ConfigStorage hears about every check that had a
                // positive max version.
                dirConfig.onUpdateChecked()
                return
            }
            logMessage("unavailable checkUpdate Request, maxVersion is 0", "Request")

            // Reached only when product_max_version is null or not positive. `version!!` throws on
            // a null version, and the catch below turns that into logic.onError.
            itemList.filter { it.version!! <= 0 }.forEach {
                // A null config_code throws here as well and ends in logic.onError.
                reportInvalidConfig(it.config_code!!, it.type)
            }
        } catch (e: Exception) {
            logMessage("checkUpdateRequest failed, reason is $e", "Request")
            // Any exception from the request, the response checks or applyUpdateItems ends here;
            // the checking codes were already released by the finally above.
            logic.onError(e.message ?: "", e)
        }
    }


    /**
     * @param context context 上下文
     * @param list 请求更新列表
     * 1. 检查相应产品列表更新包
     * 2. 监听响应Item [item_list]
     */
    fun applyUpdateItems(context: Context, list: List<UpdateConfigItem>): Boolean {
        // Only the download branch can clear this flag. The -1, -2 and 0 branches report failures
        // but leave the result true.
        var isAllOk = true
        list.forEach {
            val localVersion = getLocalVersion(it.config_code!!)
            // A null version becomes 0 and so takes the disabled-config branch. Other negative
            // values such as -3 match no branch and are skipped silently.
            val version = it.version ?: 0
            when {
                version > 0 -> {
                    when {
                        // Example: with local 5, server 5 gives -5 (exists); server 4 gives -8 for
                        // an asset item and -5 otherwise; server 7 starts a download.
                        localVersion == version -> {
                            reportItemExists(it)
                        }
                        localVersion > version -> {
                            if (it.type == ConfigStorage.SOURCE_ASSET) {
                                reportRemovedItem(it, localVersion)
                            } else {
                                reportItemExists(it)
                            }
                        }
                        else -> {
                            logMessage(
                                "start download ConfigItem: $it",
                                "Down[${it.config_code}]"
                            )
                            stateListener.onConfigDownloading(it.type!!, it.config_code!!, version)
                            synchronized(lock) {
                                downloadingCodes.add(it.config_code!!)
                            }
                            val networkType =
                                DeviceInfo.Network.currentType(context)
                            // The cast throws if logic is any other ConfigLogic, and checkUpdate's
                            // catch then ends the whole batch.
                            var taskStat = (logic as ConfigLogicImpl).createTaskStat(it)
                            val logTag = "Down[${it.config_code}]"
                            var tip: String
                            val netTip =
                                if (it.download_under_wifi == 1) "仅Wifi下载" else "有网络均可下载"
                            tip = "检查网络状态: 当前为「$netTip」"
                            logMessage(tip, logTag)
                            isAllOk =
                                if (it.download_under_wifi == 1 && (it.download_under_wifi != 1 || networkType != "WIFI")) {
                                    netMismatchFlags.add(1)
                                    taskStat.errorCode = -12
                                    tip =
                                        "当前设备网络类型 [$networkType] 与下载配置项：${it.config_code} 设置网络类型 [WIFI] 不匹配 ,请检查当前设置网络..."
                                    val exception = IllegalStateException(
                                        tip
                                    )
                                    stateListener.onConfigFailed(
                                        it.type!!,
                                        it.config_code!!,
                                        taskStat.errorCode,
                                        exception
                                    )
                                    // Always false, so one skipped wifi-only item marks the batch
                                    // as not fully applied.
                                    isAllOk && false
                                } else {
                                    // The non-short-circuit `and` still runs the download when an
                                    // earlier item has already failed.
                                    isAllOk and downloadWithRetry(
                                        context,
                                        it,
                                        taskStat,
                                        logTag
                                    )
                                }
                        }
                    }
                }

                // A version of -1 means removal. Asset items are only reported with -8, while
                // other types delete the stored file for the current local version.
                version == -1 -> {
                    when {
                        it.type == ConfigStorage.SOURCE_ASSET -> {
                            reportRemovedItem(it, localVersion)
                        }
                        else -> {
                            val configCode = it.config_code!!
                            val destFile =
                                File(dirConfig.configFilePath(configCode, getLocalVersion(configCode), it.type!!))
                            if (destFile.exists()) {
                                dirConfig.deleteOldConfigs(
                                    configCode,
                                    it.type!!,
                                    destFile
                                )
                                logMessage("start delete local ConfigItem: $destFile", "Clean")
                                stateListener.onConfigDeleted(
                                    it.type!!,
                                    it.config_code!!,
                                    version,
                                    destFile.path
                                )
                            } else {
                                logMessage("unavailable module was found ${it.config_code}", "Clean")
                                // Nothing to delete locally, so the -8 report carries -1 as its
                                // version.
                                reportRemovedItem(it, version)
                            }
                        }
                    }
                }
                // -2 from the server means the product id or code was rejected, and it is reported
                // with -2.
                version == -2 ->
                    reportInvalidConfig(it.config_code!!, it.type)
                version == 0 -> {
                    val unUseMessage =
                        "后台已停用配置，配置项code [${it.config_code!!}]，请检查对应配置项是否正确！！"
                    val exception = IllegalArgumentException(unUseMessage)
                    logger.warn("DataSource", unUseMessage)
                    // A disabled config is reported with -3. Unlike the other branches, a null
                    // type is sent as 0 here instead of throwing.
                    stateListener.onConfigFailed(it.type ?: 0, it.config_code!!, -3, exception)
                }
            }
        }
        return isAllOk
    }

    /**
     * Returns true only when the download and processing steps ran without throwing and taskStat
     * reports finished. The failure callbacks, network flags and stat event are handled in
     * finally, so they also happen after an exception.
     */
    private fun downloadWithRetry(
        context: Context,
        item: UpdateConfigItem,
        taskStat: TaskStat,
        logTag: String
    ): Boolean {
        var completed = false
        var success = false
        try {
            retryPolicy.onDownloadStart()
            // 下载超时 30 秒
            val downResult = DownloadTask(
                dirConfig, httpClient, taskStat, item, signatureKey, 30 * 1000
            ).downloader.value.download()
            if (downResult.isSuccess) {
                //下载完成，按配置项类型处理
                logMessage("配置项 [${downResult.configData?.configId}]下载校验成功，文件目录为: ${downResult.filePath}", logTag)
                // The item type picks where the downloaded data goes: unzipped files, the database
                // or the plugin directory. An unknown type is only logged, and the outcome is left
                // to taskStat.
                when (item.type) {
                    ConfigStorage.SOURCE_SDCARD -> {
                        logMessage("解压配置项[${downResult.configData?.configId}] 并存放至文件目录", logTag)
                        UnzipTask(dirConfig, downResult, taskStat).process()
                    }
                    ConfigStorage.SOURCE_DATABASE -> {
                        logMessage("解压配置项[${downResult.configData?.configId}] 并存放至 数据库", logTag)
                        DbTask(dirConfig, downResult, taskStat).process()
                    }
                    ConfigStorage.SOURCE_ASSET -> {
                        logMessage("解压配置项[${downResult.configData?.configId}] 存放至插件包目录", logTag)
                        PluginTask(dirConfig, downResult, taskStat).process()
                    }
                    else -> {
                        logMessage("未知的配置项" + downResult.configData?.configId + "]，解压失败", logTag)
                    }
                }
            } else {
                logMessage("配置项 [${downResult.configData?.configId}] 下载失败...", logTag)
            }
            completed = true
        } catch (t: Throwable) {
            // Throwables are recorded on taskStat instead of propagating, so one bad item does not
            // stop the loop in applyUpdateItems.
            taskStat.recordError(t)
        } finally {
            // Success is judged by taskStat.isFinished(), not by downResult.isSuccess.
            success = taskStat.isFinished()
            if (!success) {
                stateListener.onConfigFailed(
                    item.type!!,
                    item.config_code!!,
                    taskStat.errorCode,
                    IllegalStateException("下载失败异常配置项：${item.config_code}, 错误信息 ：message-> ${taskStat.errorMessage}")
                )
                val networkType = DeviceInfo.Network.currentType(context)
                logMessage("cloudConfig:[${item.config_code!!}].... 下载失败了,当前网络状态：$networkType", logTag)
                // An "UNKNOWN" network adds 0, which later sets checkState to 0.
                if (networkType == "UNKNOWN") {
                    netMismatchFlags.add(0)
                }
                // A wifi-only item that failed while on "WIFI" still adds 1, which later sets
                // checkState to 1.
                if (networkType == "WIFI" && item.download_under_wifi == 1) {
                    netMismatchFlags.add(1)
                }
            }
            // The stat event is recorded whether the item succeeded or failed, whenever toMap
            // yields a map.
            taskStat.toMap(context)?.let {
                logic.recordEvent(context, "10010", "10011", it)
            }
        }
        return completed && success
    }

    /**
     * 异步检查 keyList 中配置项的更新，未配置请求域名时返回 false
     */
    fun requestUpdate(context: Context, keyList: List<String>): Boolean {
        if (areaHost.host().isNullOrEmpty()) {
            stateListener.onHostUnavailable(DeviceInfo.Network.currentType(context))
            return false
        }
        // The check runs on CloudConfigScheduler, so a true result only means the check was scheduled, not
        // that it succeeded.
        CloudConfigScheduler.execute(Runnable {
            // Empty keys are dropped, and each remaining key is paired with its locally stored
            // version, which is what the server compares against.
            val checkList = keyList.filter { !it.isNullOrEmpty() }.map {
                CheckUpdateConfigItem(it, dirConfig.configVersion(it))
            }
            checkUpdate(context, checkList)
        })
        return true
    }

    fun validateResponse(
        list: List<CheckUpdateConfigItem>,
        response: CheckUpdateConfigResponse
    ): Boolean {
        // Every requested code must appear in item_list, while extra codes in the response are
        // accepted. For example, request [a, b] with response [a] reports b with -11 and returns
        // false; only the first missing code is reported.
        val configs = mutableListOf<String>()
        if (!response.item_list.isNullOrEmpty()) {
            response.item_list.forEach {
                configs.add(it.config_code!!)
            }
        }
        list.forEach {
            if (!configs.contains(it.config_code)) {
                stateListener.onConfigFailed(
                    0,
                    it.config_code!!,
                    -11,
                    IllegalStateException("response config_code:$configs no match request config_code:${it.config_code}, response data:${response.item_list}")
                )
                return false
            }
        }
        return true
    }


    /**
     * The version comes from ConfigStorage and is what applyUpdateItems compares with the server's
     * version.
     */
    fun getLocalVersion(configCode: String): Int {
        return dirConfig.configVersion(configCode)
    }

    /**
     * An item that is already current is still reported through onConfigFailed, with code -5.
     */
    fun reportItemExists(item: UpdateConfigItem) {
        stateListener.onConfigFailed(
            item.type!!,
            item.config_code!!,
            -5,
            IllegalArgumentException("配置项已存在。")
        )
    }

    fun reportRemovedItem(item: UpdateConfigItem, localVersion: Int) {
        val unUseMessage =
            "后台已删除停用配置，配置项code [${item.config_code!!}]，配置项Version [$localVersion]，请检查对应配置项是否正确！！"
        stateListener.onConfigFailed(
            item.type!!,
            item.config_code!!,
            -8,
            IllegalArgumentException(unUseMessage)
        )
    }

    /**
     * message can be any object; its toString() is logged at info level under tag.
     */
    fun logMessage(message: Any, tag: String?) {
        logger.info(tag, message.toString())
    }

    /**
     * configCode!! throws on null after the warning is logged, before any callback.
     */
    fun reportInvalidConfig(configCode: String?, type: Int?) {
        val message =
            "非法的产品id 或 配置项code [${configCode}]，请检查配置后台对应配置项是否正确！！"
        logger.warn("DataSource", message)
        stateListener.onConfigFailed(
            type ?: 0,
            configCode!!,
            -2,
            IllegalArgumentException(message)
        )
    }

    fun reportCheckFailure(list: List<CheckUpdateConfigItem>) {
        // The RetryPolicy failure is counted once per batch, however many codes the batch held.
        retryPolicy.onCheckFailed(System.currentTimeMillis().toString())
        list.forEach {
            stateListener.onConfigFailed(
                0,
                it.config_code!!,
                -101,
                IllegalStateException("配置项 ：${it.config_code} 请求检查更新出错.....")
            )
        }
    }
}
