/*
 * Records app log entries in a local table and schedules their upload. logEntry first reads the
 * sticky storage broadcast. When storage is low, it prunes WorkManager history, cancels pending
 * upload work and returns false without storing anything. Otherwise buildLogEntry combines the
 * caller's data with the package version and device model into an AppLogItem, and AppLogTable
 * stores it. A successful insert then enqueues a network-constrained AppLogWorker under the unique
 * name JOB_TAG, with the app token and package name as input.
 */
package com.sylevel.feedback.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_DEVICE_STORAGE_LOW
import android.content.Intent.ACTION_DEVICE_STORAGE_OK
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.SQLException
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.sylevel.feedback.db.AppLogTable
import com.sylevel.feedback.network.AppLogWorker
import com.sylevel.feedback.network.resources.AppLogItem
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.JvmStatic

internal object AppLogger {

    /**
     * Serves as both the work tag and the unique work name, and SyleVelFeedback.init cancels work
     * under the same literal string.
     */
    const val JOB_TAG = "vmsoftfeedback:APP_LOGGER_WORKER"

    private val intentFilter: IntentFilter = IntentFilter().apply {
        addAction(ACTION_DEVICE_STORAGE_OK)
        addAction(ACTION_DEVICE_STORAGE_LOW)
    }

    /**
     * Throws NameNotFoundException if the package manager cannot resolve the app's own package.
     * dateTime is systemTimeMillis formatted in the device's default time zone, and isSend always
     * starts false.
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun buildLogEntry(
        context: Context, installationUUID: String, timeStampMillis: Long,
        messageType: Int, message: String, appData: String?, phoneNumber: String? = null
    ): AppLogItem {
        val ai = context.applicationInfo
        val p: PackageInfo = context.packageManager.getPackageInfo(ai.packageName, 0)
        @SuppressLint("SimpleDateFormat") val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

        return AppLogItem().also {
            it.appVersionName = p.versionName
            it.appVersionCode = PackageInfoCompat.getLongVersionCode(p)
            it.installationUUID = installationUUID
            it.deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
            it.dateTime = sdf.format(timeStampMillis)
            it.systemTimeMillis = timeStampMillis
            it.messageType = messageType
            it.message = message
            it.appData = appData
            it.isSend = false
            it.phoneNumber = phoneNumber
        }
    }

    /**
     *
     * android.intent.action.DEVICE_STORAGE_OK
     * android.intent.action.DEVICE_STORAGE_LOW
     */
    private fun isDeviceLowOnStorage(context: Context): Boolean {
        // Registering a null receiver only returns the last sticky broadcast matching either
        // action. If there is no such broadcast, storage is treated as not low.
        val intent: Intent = context.registerReceiver(null, intentFilter) ?: return false // no sticky broadcast
        val action: String = intent.action ?: return false

        return when(action) {
            ACTION_DEVICE_STORAGE_LOW -> true
            ACTION_DEVICE_STORAGE_OK -> false
            else -> false
        }

    }

    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun logEntry(context: Context, appToken: String, installationUUID: String,
                 messageType: Int, message: String, appData: String?) {
       // Stamps the entry with the current time and discards the Boolean result.
       logEntry(context, appToken, installationUUID, System.currentTimeMillis(), messageType, message, appData)
    }

    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun logEntry(
        context: Context,
        appToken: String,
        installationUUID: String,
        timeStampMillis: Long,
        messageType: Int,
        message: String,
        appData: String?
    ): Boolean {

        if (isDeviceLowOnStorage(context)) {
            // A SQLException from WorkManager's own database is ignored, and the log entry is
            // dropped in either case.
            try {
                WorkManager.getInstance(context).apply {
                    pruneWork()
                    cancelAllWorkByTag(JOB_TAG)
                }
            } catch (e: SQLException) {
            }
            return false
        }

        val ai = context.applicationInfo
        val logEntry = buildLogEntry(context, installationUUID, timeStampMillis, messageType, message, appData)
        val insertedId = AppLogTable.insertLogRecord(context, logEntry)

        // Only a positive row id counts as stored, so a failed insert schedules no upload and
        // returns false.
        if (insertedId > 0) {
            val constraints: Constraints = Constraints.Builder().apply {
                setRequiredNetworkType(NetworkType.CONNECTED)
            }.build()
            val data: Data = Data.Builder()
                .putString("appToken", appToken)
                .putString("packageName", ai.packageName)
                .build()

            val request = OneTimeWorkRequest.Builder(AppLogWorker::class.java).also {
                it.setConstraints(constraints)
                it.setInputData(data)
                it.addTag(JOB_TAG)
            }.build()

            // APPEND_OR_REPLACE chains this request after any queued upload, or starts a new chain
            // if the existing one failed or was cancelled, so uploads run one after another.
            WorkManager.getInstance(context)
                .beginUniqueWork(JOB_TAG, ExistingWorkPolicy.APPEND_OR_REPLACE, request).enqueue()
        }

        return insertedId > 0
    }

}
