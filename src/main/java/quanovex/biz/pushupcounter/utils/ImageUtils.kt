/*
 * Scales a bitmap to a target width and derives the height from the source aspect ratio,
 * truncating it: 1000x600 at width 500 becomes 500x300.
 */
package quanovex.biz.pushupcounter.utils

import android.graphics.Bitmap

object ImageUtils {

    @JvmStatic
    fun resizeBitmap(sourceBitmap: Bitmap, newWidthPx: Int) : Bitmap {

        val sourceWidth = sourceBitmap.width
        val sourceHeight = sourceBitmap.height

        val xScale = newWidthPx.toFloat() / sourceWidth
        val newHeightPx = (sourceHeight * xScale).toInt() // keep image aspect ratio

        return Bitmap.createScaledBitmap(sourceBitmap, newWidthPx, newHeightPx, true)
    }
}
