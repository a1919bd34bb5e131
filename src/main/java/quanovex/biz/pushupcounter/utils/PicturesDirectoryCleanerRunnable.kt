/*
 * Empties the app's external pictures directory of plain files and reports the outcome through an
 * optional listener. The context is held weakly, so a context that has already been collected
 * counts as a failure, just like a missing directory. Subfolders and their contents are left
 * untouched. The listener is called on whichever thread runs this runnable.
 */
package quanovex.biz.pushupcounter.utils

import android.content.Context
import android.os.Environment
import java.lang.ref.WeakReference

class PicturesDirectoryCleanerRunnable(private val contextRef: WeakReference<Context>,
                                       private val listener: OnPicturesDirectoryCleanerListener?) : Runnable {

    override fun run() {
        val context = contextRef.get()

        if (context != null) {
            val appDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            if (appDirectory != null) {
                // Removes only the top level files; folders such as PushUps_Camera, which the camera
                // writes into, stay. Delete results are ignored.
                val files = appDirectory.listFiles()
                // listFiles returns null on an I/O error; that case still reports success, because
                // only the directory being present decides the outcome.
                if (files != null) {
                    for (file in files) {
                        if (!file.isDirectory) {
                            file.delete()
                        }
                    }
                }
                listener?.onPicturesDirectoryCleaned()
                return
            }

            listener?.onPicturesDirectoryFailedToClean()
            return
        }
        listener?.onPicturesDirectoryFailedToClean()
    }

    interface OnPicturesDirectoryCleanerListener {
        fun onPicturesDirectoryCleaned()
        fun onPicturesDirectoryFailedToClean()
    }
}
