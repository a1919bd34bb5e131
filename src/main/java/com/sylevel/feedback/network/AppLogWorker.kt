/*
 * Uploads pending app log records in one batch as a WorkManager task. doWork reads pending records
 * from AppLogTable and skips the upload when fewer than MIN_THRESHOLD_FOR_SEND come back.
 * Otherwise it posts them as a JSON array under "log", with the app token and package name as
 * headers. On a success status from BackendResponse it marks each sent id and deletes the sent
 * rows. Every path past the input checks ends in Result.success, so WorkManager never retries a
 * failed upload here.
 */
package com.sylevel.feedback.network

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.sylevel.feedback.db.AppLogTable
import com.sylevel.feedbacklib.R
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

class AppLogWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {

        val logs = AppLogTable.getPendingLogRecords(context, 30L)
        // With 29 returned records the worker ends here as success and nothing is sent; with 30 or
        // more it goes on to the upload.
        if(logs.size < MIN_THRESHOLD_FOR_SEND) {
            return Result.success()
        }

        // A missing token or package name ends the work as failure, which WorkManager does not
        // retry. This check comes after the threshold, so a run below it succeeds even without
        // input data.
        val appToken = inputData.getString(WORKER_DATA_APP_TOKEN) ?: return Result.failure()
        val packageName = inputData.getString(WORKER_DATA_PACKAGE_NAME) ?: return Result.failure()

        val data = JSONObject()
        val logArray = JSONArray()
        // Each record is added to the array and its id kept in the same order, so the ids later
        // marked as sent are exactly the ones in the request body.
        val ids = logs.map {
            logArray.put(it.toJSONObject())
            return@map  it.id
        }
        data.put("log", logArray)

        var conn: HttpURLConnection? = null
        try {
            val endpoint = context.getString(R.string.log_endpoint)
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

            // Reading the response stream completes the request; an error HTTP status makes
            // HttpURLConnection throw here, which lands in the catch.
            val reader = BufferedReader(InputStreamReader(conn.inputStream, "utf-8"))
            var responseString = ""
            reader.forEachLine {
                responseString += it
            }

            // fromJSON throws when "status" or "data" is missing, so a malformed body is handled
            // like a network error.
            val response = BackendResponse.fromJSON(responseString)
            // A non-success status leaves the records pending and still returns success below.
            if(response.isSuccess()) {
                ids.map { AppLogTable.markLogItemAsSend(context, it) }
                // Sent items are no longer needed, so delete them
                AppLogTable.deleteAllSendLogItems(context)
            }

            conn.disconnect()
        } catch (_: java.lang.Exception) {
            conn?.disconnect()
            // Records stay pending and are sent on a later run
        }
        return Result.success()
    }

    companion object {
        const val WORKER_DATA_APP_TOKEN = "appToken"
        const val WORKER_DATA_PACKAGE_NAME = "packageName"

        private const val REQUEST_METHOD = "POST"
        private const val REQUEST_CONTENT_TYPE =  "application/json; utf-8"
        private const val RESPONSE_TIMEOUT_MS = 60000 // 1 minute
        // We don't send logs each time,
        // send them only if we have at least 30 items to send
        private const val MIN_THRESHOLD_FOR_SEND = 30
    }
}
