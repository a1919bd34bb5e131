/*
 * Uploads one file as a multipart POST, tagged with this installation's uuid and the device's
 * manufacturer and model, as a WorkManager task. The file path, app token and package name come
 * from input data. If any of these is missing, or no installation uuid is available, the work
 * fails without retry. A success status from BackendResponse ends in success; any other status or
 * any exception returns Result.retry.
 */
package com.sylevel.feedback.network

import android.content.Context
import android.os.Build
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.sylevel.feedback.utils.SyleVelFeedback
import com.sylevel.feedbacklib.R
import java.io.File
import java.net.HttpURLConnection
import java.util.HashMap

class FileUploadWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val appToken = inputData.getString(WORKER_DATA_APP_TOKEN) ?: return Result.failure()
        val packageName = inputData.getString(WORKER_DATA_PACKAGE_NAME) ?: return Result.failure()

        val installationUuid = SyleVelFeedback.getInstallationUuid(context) ?: return Result.failure()
        val device = Build.MANUFACTURER + " " + Build.MODEL;

        val filePath = inputData.getString(WORKER_DATA_FILE_PATH) ?: return Result.failure()

        try {
            val headers = HashMap<String, String>(2)
            headers["X-Application"] = appToken
            headers["X-Package"] = packageName

            val charset = "utf-8"
            val multipart = HttpPostMultipart(
                context.getString(R.string.file_upload_endpoint),
                HttpURLConnection.HTTP_OK,
                charset,
                headers
            )

            val body = HashMap<String, String>()
            body["uuid"] = installationUuid
            body["device"] = device
            // HashMap iteration order is not fixed, so the uuid and device fields may be sent in
            // either order.
            for(key in body.keys) {
                multipart.addFormField(key, body[key])
            }

            multipart.addFilePart("file", File(filePath))


            // The text returned by finish is parsed as the backend reply; a malformed body throws
            // and is retried like a network error.
            val response = BackendResponse.fromJSON(multipart.finish())
            if(response.isSuccess()) {
                return Result.success()
            }
        } catch (_: Exception) {
            return Result.retry()
        }

        return Result.retry()
    }

    companion object {
        const val WORKER_DATA_APP_TOKEN = "appToken"
        const val WORKER_DATA_PACKAGE_NAME = "packageName"
        const val WORKER_DATA_FILE_PATH = "filePath"

        const val JOB_TAG = "vmsoftfeedback:FILE_UPLOAD_WORKER"
    }
}
