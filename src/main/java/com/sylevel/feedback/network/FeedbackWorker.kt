/*
 * Uploads every pending feedback record in one batch as a WorkManager task. doWork reads pending
 * rows from FeedbackTable and posts them as a JSON array under "feedback", with app token and
 * package name headers. On a success status it marks each sent id and deletes the sent rows. There
 * is no minimum batch size, and a non-success status or any exception returns Result.retry so
 * WorkManager runs it again; only missing input data ends in failure.
 */
package com.sylevel.feedback.network

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.sylevel.feedback.db.FeedbackTable
import com.sylevel.feedbacklib.R
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

class FeedbackWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {

        val feedbacks = FeedbackTable.getPendingFeedbackRecords(context)
        // Nothing pending counts as success, before the input data is even checked.
        if(feedbacks.isEmpty()) {
            return Result.success()
        }

        val appToken = inputData.getString(WORKER_DATA_APP_TOKEN) ?: return Result.failure()
        val packageName = inputData.getString(WORKER_DATA_PACKAGE_NAME) ?: return Result.failure()

        val data = JSONObject()
        val feedbackArray = JSONArray()
        // Records are added to the array and their ids kept in the same order, so exactly the
        // posted rows are later marked as sent.
        val ids = feedbacks.map {
            feedbackArray.put(it.toJSONObject())
            return@map  it.id
        }
        data.put("feedback", feedbackArray)

        var conn: HttpURLConnection? = null
        try {
            val endpoint = context.getString(R.string.feedback_endpoint)
            val url = URL(endpoint)
            conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = REQUEST_METHOD
            conn.setRequestProperty("Content-Type", REQUEST_CONTENT_TYPE)
            conn.setRequestProperty("X-Application", appToken)
            conn.setRequestProperty("X-Package", packageName)
            conn.doOutput = true
            conn.readTimeout = RESPONSE_TIMEOUT_MS

            val os = conn.outputStream
            val input = data.toString().toByteArray(charset("utf-8"))
            os.write(input)
            os.close()

            // An error HTTP status throws while the response stream is opened, which the catch
            // turns into a retry.
            val reader = BufferedReader(InputStreamReader(conn.inputStream, "utf-8"))
            var responseString = ""
            reader.forEachLine {
                responseString += it
            }

            // A body without "status" or "data" throws and is also retried.
            val response = BackendResponse.fromJSON(responseString)
            if(response.isSuccess()) {
                ids.map { FeedbackTable.markFeedbackAsSend(context, it) }
                // Sent records are no longer needed, so delete them
                FeedbackTable.deleteAllSendFeedbackRecords(context)
            } else {
                // The records stay pending, so a retried run rebuilds the batch from the table,
                // including any rows added in the meantime.
                conn.disconnect()
                return Result.retry()
            }

            conn.disconnect()
        } catch (_: Exception) {
            conn?.disconnect()
            return Result.retry()
        }
        return Result.success()
    }

    companion object {
        const val WORKER_DATA_APP_TOKEN = "appToken"
        const val WORKER_DATA_PACKAGE_NAME = "packageName"

        private const val REQUEST_METHOD = "POST"
        private const val REQUEST_CONTENT_TYPE =  "application/json; utf-8"
        private const val RESPONSE_TIMEOUT_MS = 60000 // 1 minute
    }
}
