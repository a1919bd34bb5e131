/*
 * Scales an optional background bitmap to a given width on an AsyncTask worker thread, then hands
 * the result, or null, to the listener on the main thread. onPostExecute reads the listener once,
 * so it must be set before the task finishes.
 */
package quanovex.biz.pushupcounter.stats.share

import android.graphics.Bitmap
import android.os.AsyncTask
import quanovex.biz.pushupcounter.utils.ImageUtils

class ShareBackgroundRenderTask(
    private val backgroundBitmap: Bitmap?,
    private val imageWidth: Int
) : AsyncTask<Void, Void, Bitmap?>() {


    // =====================================================================
    // Listener
    // =====================================================================
    interface ShareBackgroundRendererTaskListener {
        fun onBackgroundBitmapRendered(bitmap: Bitmap?)
    }

    override fun doInBackground(vararg params: Void?): Bitmap? {

        // With no source bitmap the task skips resizing and the listener receives null.
        backgroundBitmap ?: return null

        return ImageUtils.resizeBitmap(backgroundBitmap, imageWidth)
    }


    var onShareBackgroundRenderTaskListener: ShareBackgroundRendererTaskListener? = null

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        onShareBackgroundRenderTaskListener?.onBackgroundBitmapRendered(result)
    }
}
