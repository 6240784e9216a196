/*
 * Builds the product's config storage, update logic, retry policy and update checker from the
 * CloudConfig's settings and services, then stores the checker on the CloudConfig, delivers each
 * stored config and asks the server for updates. Before it runs, the HttpClient, ExceptionHandler,
 * RetryPolicy and AreaHost services must be added, or the !! calls throw.
 */
package app.nearx.cloudconfig

import app.config.update.check.CheckUpdateRequest
import app.config.update.check.ConfigLogicImpl
import app.config.update.check.ConfigStorage
import app.config.update.check.ConfigUpdateChecker
import app.nearx.cloudconfig.api.AreaHost
import app.nearx.cloudconfig.api.ExceptionHandler
import app.nearx.cloudconfig.api.StatisticHandler
import app.nearx.cloudconfig.retry.RetryPolicy
import app.nearx.net.HttpClient

/**
 * Makes the product's config storage and update checker from the CloudConfig's settings and
 * services, hands the stored configs to the interceptors and checks the server for updates.
 */
class CloudConfigInitTask(private val cloudConfig: CloudConfig) : Runnable {
    override fun run() {
        with(cloudConfig) {
            // The conditions are joined as "key=value" pairs separated by "&", for example
            // "region=CN&channel=…".
            val storage = ConfigStorage(
                context, env, productId, "", conditions.entries.joinToString("&"), logger, env.isTest
            )
            val httpClient = getService(HttpClient::class.java)!!
            val logic = ConfigLogicImpl(
                context, productId, sampleRatio, conditions, getService(ExceptionHandler::class.java)!!, this, logger,
                getService(StatisticHandler::class.java)
            )
            // The policy gets the CloudConfig before the checker exists, so that failures it
            // reports can schedule checkUpdate.
            val retryPolicy = getService(RetryPolicy::class.java)!!.also { it.init(this) }
            // The checker is set before delivering and checking, because configCodes and
            // checkUpdate read it and give nothing while it is null.
            checker = ConfigUpdateChecker(
                storage, logger, this, httpClient, getService(AreaHost::class.java)!!, retryPolicy,
                CheckUpdateRequest(httpClient), signatureKey, logic
            )
            // Stored configs reach the interceptors before the server is asked; deliver skips ids
            // with no entity class.
            storage.listLocalConfigs().forEach {
                deliver(it.configId, storage.buildConfigPath(it.configId, it.version, it.type))
            }
            checkUpdate()
        }
    }
}
