/*
 * Sets up the feedback-library tests so that workers run only when a test calls them. It installs
 * a WorkManager that never runs work and builds WorkerParameters by hand, so a worker can be
 * constructed and its doWork called directly. It also starts the backend and fills in and sends
 * the feedback screen. Call quietWorkManager in setup and TestSupport.reset in teardown, because
 * both act on the same process-wide WorkManager.
 */
package com.sylevel.feedback

import android.content.Context
import android.os.Looper
import android.widget.EditText
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.sylevel.backend.FeedbackBackend
import com.sylevel.feedbacklib.R
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import quanovex.biz.pushupcounter.TestSupport
import quanovex.biz.pushupcounter.feedback.FeedbackActivity

/** Test helpers: a WorkManager whose workers never start on their own, worker parameters, the backend. */
object FeedbackTestSupport {
    /**
     * Clears any earlier instance first, because WorkManager.initialize fails on one that is
     * already initialised. The executor lambda drops every task, so enqueued work stays pending.
     */
    fun quietWorkManager(context: Context) {
        TestSupport.clearWorkManager()
        WorkManager.initialize(context, Configuration.Builder().setExecutor { }.build())
    }

    /**
     * Each pair becomes a string entry of the input Data, and a later pair with the same key
     * overwrites an earlier one. Tasks run on the calling thread, and the progress and foreground
     * futures are never completed.
     */
    fun params(vararg input: Pair<String, String>): WorkerParameters {
        val executor = Executor { it.run() }
        val data = Data.Builder().apply { input.forEach { putString(it.first, it.second) } }.build()
        return WorkerParameters(
            UUID.randomUUID(), data, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
            WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            ProgressUpdater { _, _, _ -> SettableFuture.create() },
            ForegroundUpdater { _, _, _ -> SettableFuture.create() })
    }

    /** The stand-in backend on the port the endpoint strings name. */
    fun startBackend(context: Context): FeedbackBackend =
        FeedbackBackend(URL(context.getString(R.string.feedback_endpoint)).port, null).apply { start() }

    /**
     * Runs the tasks queued on the main looper, so that posted callbacks finish before the
     * asserts.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the feedback screen, fills it in and presses its send action. */
    fun sendFeedback(email: String, text: String): FeedbackActivity {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.editTextEmail).setText(email)
        activity.findViewById<EditText>(R.id.editTextFeedback).setText(text)
        // The send item id comes from the app's R, not from the library R imported above.
        shadowOf(activity).clickMenuItem(quanovex.biz.pushupcounter.R.id.action_send)
        idle()
        return activity
    }
}
