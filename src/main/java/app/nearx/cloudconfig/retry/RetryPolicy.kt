package app.nearx.cloudconfig.retry

import app.cloud.config.core.retry.RetryAction

/** Decides when a failed update check is tried again, from the checker's reports. */
interface RetryPolicy : RetryAction
