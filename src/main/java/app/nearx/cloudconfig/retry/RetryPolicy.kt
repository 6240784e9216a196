package app.nearx.cloudconfig.retry

import app.cloud.config.core.retry.RetryAction
import app.nearx.cloudconfig.CloudConfig

/** Decides when a failed update check is tried again, from the checker's reports. */
interface RetryPolicy : RetryAction {
    /** Called when the CloudConfig's update checker is made. */
    fun init(cloudConfig: CloudConfig) {}
}
