/*
 * Sends debug messages to the shared logging helper under one fixed tag.
 */
package quanovex.biz.pushupcounter.utils

import quanovex.biz.vmsoftlib.utils.LogUtils

object AppLog {

    private const val LOG_TAG = "PushUps"

    @JvmStatic
    fun d(message: String) {
        LogUtils.debug(LOG_TAG, message)
    }
}
