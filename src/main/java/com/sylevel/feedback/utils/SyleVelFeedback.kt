/*
 * Public entry point that keeps a per-installation UUID in default shared preferences and sets up
 * WorkManager. generateUuidIfNeeded writes a random UUID only when the key is absent, so later
 * calls keep the first value. getInstallationUuid returns null until that has run. init configures
 * WorkManager and, on low storage, clears finished work and cancels both tagged jobs.
 */
package com.sylevel.feedback.utils

import android.content.Context
import android.database.SQLException
import android.util.Log
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.WorkManager
import java.util.UUID
import kotlin.jvm.JvmStatic

object SyleVelFeedback {

    private const val PREF_KEY_INSTALLATION_UUID = "com.sylevel.feedback.installation.uuid"

    /**
     * Generates the installation UUID, if necessary.
     */
    @JvmStatic
    fun generateUuidIfNeeded(context: Context) {
        val settings = PreferenceManager.getDefaultSharedPreferences(context)

        if (!settings.contains(PREF_KEY_INSTALLATION_UUID)) {
            settings.edit {
                putString(PREF_KEY_INSTALLATION_UUID, UUID.randomUUID().toString())
            }
        }
    }

    @JvmStatic
    fun getInstallationUuid(context: Context): String? {
        val settings = PreferenceManager.getDefaultSharedPreferences(context)
        return settings.getString(PREF_KEY_INSTALLATION_UUID, null)
    }

    /**
     * Initializes WorkManager and, when the device is low on storage,
     * prunes finished work and cancels the library's pending work.
     */
    @JvmStatic
    fun init(context: Context) {
        // WorkManager.initialize throws if WorkManager is already initialized, so init must run
        // once, before anything else obtains a WorkManager instance.
        WorkManager.initialize(context,
            Configuration.Builder().apply {
                setMinimumLoggingLevel(Log.INFO)
            }.build()
        )

        // Uses the cache-volume percentage check rather than AppLogger's sticky broadcast, and any
        // SQLException from WorkManager's database is ignored.
        if (StorageUtils.isDeviceInLowStorageState(context)) {
            try {
                WorkManager.getInstance(context).apply {
                    pruneWork()
                    cancelAllWorkByTag("vmsoftfeedback:APP_LOGGER_WORKER")
                    cancelAllWorkByTag("FEEDBACK_LIB_WORKER")
                }
            } catch (e: SQLException) {
            }
        }
    }

}
