/*
 * Collects the user's email and feedback text, checks them when the user sends, stores the
 * feedback locally and schedules a background upload. The text callbacks only keep the latest raw
 * strings, and sendFeedback reads and trims them later. Results reach the UI through LiveData:
 * validation error messages, a progress flag and a status. The status is backed by the
 * SavedStateHandle, so it survives process recreation. The checked email is kept in private shared
 * preferences, where getUserEmail reads it back. The upload runs as a unique WorkManager chain
 * named JOB_TAG that needs a network connection.
 */
package com.sylevel.feedback.ui.feedback

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Patterns
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.sylevel.feedback.db.FeedbackTable
import com.sylevel.feedback.network.FeedbackWorker
import com.sylevel.feedback.network.resources.FeedbackItem
import com.sylevel.feedback.ui.feedback.data.FeedbackProperties
import com.sylevel.feedback.ui.feedback.data.FeedbackStatusViewData
import com.sylevel.feedback.utils.StorageUtils
import com.sylevel.feedbacklib.R
import java.util.Locale

internal class FeedbackViewModel(
        private val app: Application,
        private val savedStateHandle: SavedStateHandle
) : AndroidViewModel(app) {

    /**
     * Latest raw input from the change callbacks, null until the first change; sendFeedback
     * overwrites each one with its trimmed form.
     */
    private var feedbackEmail: String? = null
    private var feedbackText: String? = null

    private val _emailValidationErrorLiveData = MutableLiveData<String>()
    val emailValidationErrorLiveData: LiveData<String>
        get() = _emailValidationErrorLiveData

    private val _feedbackValidationLiveData = MutableLiveData<String>()
    val feedbackValidationLiveData: LiveData<String>
        get() = _feedbackValidationLiveData

    private val _feedbackSendInProgress = MutableLiveData<Boolean>()
    val feedbackSendInProgress: LiveData<Boolean>
        get() = _feedbackSendInProgress

    /**
     * getLiveData binds this LiveData to the saved-state key, so a status restored after process
     * death is emitted again to new observers.
     */
    private val _feedbackStatus: MutableLiveData<FeedbackStatusViewData> =
            savedStateHandle.getLiveData(SAVED_STATE_FEEDBACK_STATUS)
    val feedbackStatus: LiveData<FeedbackStatusViewData>
        get() = _feedbackStatus

    /**
     * Returns the email stored by an earlier send that passed email validation, or null if none
     * was ever stored.
     */
    fun getUserEmail(): String? {
        return app.getSharedPreferences(
                PREF_FILE,
                Context.MODE_PRIVATE).getString(PREF_KEY_USER_EMAIL, null
        )
    }

    private fun setUserEmail(userEmail: String?) {
        val editor = app.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
        editor.putString(PREF_KEY_USER_EMAIL, userEmail)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the main thread does not block.
        editor.apply()
    }

    fun isDeviceInLowStorageState(): Boolean {
        return StorageUtils.isDeviceInLowStorageState(app)
    }

    fun onEmailTextChanged(text: String?) {
        feedbackEmail = text
    }

    fun onFeedbackTextChanged(text: String?) {
        feedbackText = text
    }

    /**
     * Copies the current status into the saved state under the same key the LiveData was created
     * from.
     */
    fun onSaveInstanceState() {
        savedStateHandle.set(SAVED_STATE_FEEDBACK_STATUS, _feedbackStatus.value)
    }

    fun sendFeedback(feedbackProperties: FeedbackProperties, rating: Float?) {
        feedbackEmail = feedbackEmail?.trim()
        if (feedbackEmail.isNullOrEmpty()) {
            _emailValidationErrorLiveData.value = app.getString(R.string.feedback_fragment_email_empty_error)
            return
        } else if (!Patterns.EMAIL_ADDRESS.matcher(feedbackEmail!!).matches()) {
            _emailValidationErrorLiveData.value = app.getString(R.string.feedback_fragment_email_invalid_error)
            return
        }

        // The email is stored before the text is checked, so a valid email is remembered even when
        // the send stops on empty feedback text.
        setUserEmail(feedbackEmail)

        feedbackText = feedbackText?.trim()
        if (feedbackText.isNullOrEmpty()) {
            _feedbackValidationLiveData.value = app.getString(R.string.feedback_fragment_feedback_empty_error)
            return
        }

        // From here on, each path that returns or finishes sets the flag back to false.
        _feedbackSendInProgress.value = true

        // Without a token or package name nothing is stored or scheduled, and the error status
        // ends the progress.
        val appToken = feedbackProperties.appToken
        val appPackageName = feedbackProperties.appPackageName
        if (appToken == null || appPackageName == null) {
            _feedbackStatus.value = FeedbackStatusViewData(
                    FeedbackStatusViewData.Status.Error,
                    app.getString(R.string.feedback_status_error)
            )
            _feedbackSendInProgress.value = false
            return
        }

        val feedbackItem = FeedbackItem()
        feedbackItem.feedbackEmail = feedbackEmail
        feedbackItem.feedbackRating = if (rating == null) 0f else rating
        feedbackItem.feedbackText = feedbackText
        feedbackItem.appName = feedbackProperties.appName
        feedbackItem.appVersionName = feedbackProperties.appVersionName
        feedbackItem.appVersionCode = feedbackProperties.appVersionCode
        feedbackItem.deviceModel = Build.MANUFACTURER + " " + Build.MODEL
        feedbackItem.deviceOs = "Android"
        feedbackItem.deviceOsVersion = Build.VERSION.RELEASE
        feedbackItem.deviceSdk = Build.VERSION.SDK_INT.toString()
        val resources = app.resources
        val metrics = resources.displayMetrics
        feedbackItem.deviceDpi = metrics.densityDpi
        feedbackItem.deviceScreenWidth = metrics.widthPixels
        feedbackItem.deviceScreenHeight = metrics.heightPixels
        val configuration = resources.configuration
        val localeList = ConfigurationCompat.getLocales(configuration)
        // The first locale in the user's preference list, or null if the list is empty; then the
        // US form "en_US" is used.
        val locale = localeList.get(0)
        feedbackItem.deviceLocale = locale?.toString() ?: Locale.US.toString()

        // "save" stores the feedback locally right away,
        // "sync" schedules a job to upload it asynchronously,
        // so the user sees the feedback as sent (saved)
        // even though it may be synced some time later

        val feedbackInsertedId = FeedbackTable.insertFeedback(app, feedbackItem)
        // A positive row id counts as stored; zero or a negative id is reported as an error.
        if (feedbackInsertedId > 0) {
            _feedbackStatus.value = FeedbackStatusViewData(
                    FeedbackStatusViewData.Status.Success,
                    app.getString(R.string.feedback_status_send)
            )
            _feedbackSendInProgress.value = false
        } else {
            // insertion failed, show error
            _feedbackStatus.value = FeedbackStatusViewData(
                    FeedbackStatusViewData.Status.Error,
                    app.getString(R.string.feedback_status_error)
            )
            _feedbackSendInProgress.value = false
        }

        // The CONNECTED constraint keeps the worker waiting until some network is available.
        val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
        // The worker gets the token and package name under these key strings, so they must match
        // what FeedbackWorker reads.
        val inputData = Data.Builder()
                .putString("appToken", appToken)
                .putString("packageName", appPackageName)
                .build()
        val request = OneTimeWorkRequest.Builder(FeedbackWorker::class.java)
                .setConstraints(constraints)
                .setInputData(inputData)
                .addTag(JOB_TAG)
                .build()
        // APPEND_OR_REPLACE adds this request to the end of the existing chain named JOB_TAG, so
        // uploads run one after another. If that chain has failed or been cancelled, a new chain
        // is started instead.
        WorkManager.getInstance(app)
                .beginUniqueWork(JOB_TAG, ExistingWorkPolicy.APPEND_OR_REPLACE, request)
                .enqueue()
    }

    companion object {
        /**
         * Both names identify data already on disk, so renaming either one loses the stored email.
         */
        private const val PREF_FILE = "sylevel_feedback_user_data"
        private const val PREF_KEY_USER_EMAIL = "com.sylevel.feedback.user.email"
        /**
         * Serves both as the unique work name and as a tag on the request.
         */
        const val JOB_TAG = "FEEDBACK_LIB_WORKER"
        private const val SAVED_STATE_FEEDBACK_STATUS = "feedback_status"
    }
}
