/*
 * Runs each upload worker directly against the local backend. It then checks what the backend
 * received and what stays pending in the local tables. WorkManager is quieted before each test, so
 * only the doWork calls made here do any work. TestSupport.reset afterwards drops the database and
 * WorkManager singletons.
 */
package com.sylevel.feedback

import androidx.work.ListenableWorker.Result
import com.sylevel.feedback.FeedbackTestSupport.params
import com.sylevel.feedback.FeedbackTestSupport.sendFeedback
import com.sylevel.feedback.FeedbackTestSupport.startBackend
import com.sylevel.feedback.db.AppLogTable
import com.sylevel.feedback.db.FeedbackTable
import com.sylevel.feedback.network.AppLogWorker
import com.sylevel.feedback.network.FeedbackWorker
import com.sylevel.feedback.network.FileUploadWorker
import com.sylevel.feedback.utils.AppLogger
import com.sylevel.feedback.utils.SyleVelFeedback
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import quanovex.biz.pushupcounter.TestSupport

@RunWith(RobolectricTestRunner::class)
class FeedbackWorkersTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shared worker input. The backend reports the token as the request's application.
     */
    private val input = arrayOf("appToken" to "token-1", "packageName" to "quanovex.biz.pushupcounter")

    @Before
    fun setUp() = FeedbackTestSupport.quietWorkManager(app)

    @After
    fun tearDown() = TestSupport.reset()

    @Test
    fun feedbackWorkerRetriesWhileTheBackendIsDownThenUploadsAndDeletes() {
        // Sending through the screen stores one pending row. No backend runs yet, so doWork asks
        // for a retry and the row stays.
        sendFeedback("user@example.com", "Please add a timer")
        assertEquals(Result.retry(), FeedbackWorker(app, params(*input)).doWork())
        assertEquals(1, FeedbackTable.getPendingFeedbackRecords(app).size)

        // The backend listens on the port taken from the endpoint string, which the second run
        // reaches. The finally block stops it even when an assert fails, which frees the port for
        // later tests.
        val backend = startBackend(app)
        try {
            assertEquals(Result.success(), FeedbackWorker(app, params(*input)).doWork())
            val request = backend.getReceived("feedback").single()
            assertEquals("token-1", request.application)
            val item = JSONObject(request.json).getJSONArray("feedback").getJSONObject(0)
            assertEquals("Please add a timer", item.getString("feedbackText"))
            assertEquals("2.3", item.getString("appVersionName"))
            // A successful upload deletes the delivered row.
            assertTrue(FeedbackTable.getPendingFeedbackRecords(app).isEmpty())
        } finally {
            backend.stop()
        }
    }

    @Test
    fun appLogWorkerUploadsOnlyFullBatchesOfThirty() {
        // Entries carry the installation UUID, so it is created first. Without it
        // getInstallationUuid could be null and the !! would throw.
        SyleVelFeedback.generateUuidIfNeeded(app)
        val uuid = SyleVelFeedback.getInstallationUuid(app)!!
        // 29 entries is one short of a batch, so the worker succeeds but sends nothing.
        repeat(29) { AppLogger.logEntry(app, "token-1", uuid, 1, "entry $it", null) }
        val backend = startBackend(app)
        try {
            assertEquals(Result.success(), AppLogWorker(app, params(*input)).doWork())
            assertTrue(backend.getReceived("log").isEmpty())

            // Two more make 31. One batch of exactly 30 goes out and the 31st stays pending, which
            // the limit of 100 is large enough to show.
            repeat(2) { AppLogger.logEntry(app, "token-1", uuid, 1, "more $it", "{}") }
            assertEquals(Result.success(), AppLogWorker(app, params(*input)).doWork())
            val log = JSONObject(backend.getReceived("log").single().json).getJSONArray("log")
            assertEquals(30, log.length())
            assertEquals(uuid, log.getJSONObject(0).getString("installationUuid"))
            assertEquals(1, AppLogTable.getPendingLogRecords(app, 100).size)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun fileUploadWorkerSendsTheFileWithTheInstallation() {
        SyleVelFeedback.generateUuidIfNeeded(app)
        val file = File(app.cacheDir, "workouts.csv").apply { writeText("date,count\n2026-12-18,40\n") }
        val backend = startBackend(app)
        try {
            // The file path is an extra input pair added after the shared ones.
            val worker = FileUploadWorker(app, params(*input, "filePath" to file.path))
            assertEquals(Result.success(), worker.doWork())
            val upload = backend.getReceived("upload").single()
            // The uuid field must equal the installation UUID generated above.
            assertEquals(SyleVelFeedback.getInstallationUuid(app), upload.fields["uuid"])
            assertEquals("workouts.csv", upload.fileName)
            assertArrayEquals(file.readBytes(), upload.file)
        } finally {
            backend.stop()
        }
    }
}
