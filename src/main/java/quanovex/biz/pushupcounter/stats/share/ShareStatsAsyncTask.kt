/*
 * Composes a shareable workout image on a worker thread. It copies a background bitmap onto a new
 * canvas and shrinks fonts and spacing until three column labels fit. It then paints a logo and
 * app name at the top left, a barcode at the top right, a bottom gradient, and the push-up count,
 * date, duration and total workouts along the bottom. Dimensions, colours and paints are resolved
 * once in init. setBackgroundBitmap and setShareViewData must both be called before execute,
 * because doInBackground reads both lateinit fields, and the finished bitmap reaches
 * onBitmapProcessedListener on the main thread.
 */
package quanovex.biz.pushupcounter.stats.share

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.os.AsyncTask
import androidx.core.content.res.ResourcesCompat
import java.lang.ref.WeakReference
import kotlin.math.max
import quanovex.biz.pushupcounter.R
import quanovex.biz.pushupcounter.stats.share.data.ShareViewData
import quanovex.biz.pushupcounter.utils.AppUtils

/**
 * When useSp is true, the dp/sp dimension resources are read as whole pixels through
 * getDimensionPixelSize; otherwise the px-named resources are read as floats through getDimension.
 */
class ShareStatsAsyncTask(context: Context, useSp: Boolean = false) :
    AsyncTask<Void, Void, Bitmap?>() {

    companion object {
        const val SHARE_IMAGE_WIDTH = 1200
    }

    interface OnBitmapProcessedListener {
        fun onBitmapProcessed(bitmap: Bitmap)
    }

    /**
     * The Context is held weakly so a running task does not keep it alive. Each drawing step reads
     * it again and either skips (logo, barcode) or throws if it has been cleared.
     */
    private val contextRef = WeakReference(context)

    var onBitmapProcessedListener: OnBitmapProcessedListener? = null

    private lateinit var shareViewData: ShareViewData
    private lateinit var backgroundBitmap: Bitmap

    /**
     * These spacings are var because adjustTextSize shrinks them in 5-pixel steps, and every later
     * draw step uses them for layout.
     */
    private var padding = 0f
    private var titleFieldTextPaddingBottom = 0f

    /**
     * The gradient runs from the transparent end colour at its top edge to
     * bottomGradientStartColor at the canvas bottom.
     */
    private val bottomGradientStartColor: Int
    private val bottomGradientEndColor: Int

    private val textColor: Int

    private val titleFieldTextSize: Float
    private val dataFieldTextSize: Float

    private val dataTextTypeface: Typeface
    private val labelTextTypeface: Typeface
    private val appNameTextTypeFace: Typeface

    /**
     * The app-name and label paints start at the title size and the value paint at the data size.
     * adjustTextSize changes all three in place, so every later measurement sees the reduced
     * sizes.
     */
    private val appNameTextPaint: Paint
    private val dataFieldLabelTextPaint: Paint
    private val dataFieldValueTextPaint: Paint


    /**
     * Only END changes placement in drawDataField; CENTER, like START, draws at the offset the
     * caller computed.
     */
    enum class DataFieldAlignment {
        START, CENTER, END
    }

    init {
        padding = if (useSp) {
            context.resources.getDimensionPixelSize(R.dimen.share_stats_image_padding_dp)
                .toFloat()
        } else {
            context.resources.getDimension(R.dimen.share_stats_image_padding_px)
        }

        titleFieldTextPaddingBottom = if (useSp) {
            context.resources.getDimensionPixelSize(R.dimen.share_stats_image_title_text_padding_bottom_dp)
                .toFloat()
        } else {
            context.resources.getDimension(R.dimen.share_stats_image_title_text_padding_bottom)
        }

        bottomGradientStartColor = ResourcesCompat.getColor(
            context.resources,
            R.color.colorBlack,
            null
        )
        bottomGradientEndColor = ResourcesCompat.getColor(
            context.resources,
            android.R.color.transparent,
            null
        )

        textColor = ResourcesCompat.getColor(
            context.resources,
            R.color.colorWhite,
            null
        )

        titleFieldTextSize = if (useSp) {
            context.resources.getDimensionPixelSize(R.dimen.share_stats_image_title_text_size_sp)
                .toFloat()
        } else {
            context.resources.getDimension(R.dimen.share_stats_image_title_text_size)
        }

        dataFieldTextSize = if (useSp) {
            context.resources.getDimensionPixelSize(R.dimen.share_stats_image_data_text_size_sp)
                .toFloat()
        } else {
            context.resources.getDimension(R.dimen.share_stats_image_data_text_size)
        }

        dataTextTypeface = Typeface.create("sans-serif-light", Typeface.BOLD)
        labelTextTypeface = Typeface.create("sans-serif", Typeface.NORMAL)
        appNameTextTypeFace = Typeface.create("sans-serif", Typeface.NORMAL)


        appNameTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textSize = titleFieldTextSize
            typeface = appNameTextTypeFace
            isAntiAlias = true
        }

        dataFieldLabelTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textSize = titleFieldTextSize
            typeface = labelTextTypeface
            isAntiAlias = true
        }

        dataFieldValueTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textSize = dataFieldTextSize
            typeface = dataTextTypeface
            isAntiAlias = true
        }
    }

    /**
     * Measures the three labels with the label paint and adds four paddings to check whether they
     * fit the canvas width. If they do not, it shrinks the paints and spacings and checks again by
     * calling itself. For example, labels of 300, 350 and 320 px with 40 px padding need 1130 px,
     * which fits a 1200 px canvas on the first pass. Both paths return true.
     */
    private fun adjustTextSize(
        canvas: Canvas,
        leftColumnText: String,
        centerColumnText: String,
        rightColumnText: String
    ): Boolean {

        val leftColumnWidth = measureTextWidth(leftColumnText, dataFieldLabelTextPaint)
        val centerColumnWidth = measureTextWidth(centerColumnText, dataFieldLabelTextPaint)
        val rightColumnWidth = measureTextWidth(rightColumnText, dataFieldLabelTextPaint)

        val paddingHorizontal = 4 * padding
        val totalWidth = leftColumnWidth + centerColumnWidth + rightColumnWidth + paddingHorizontal

        if (totalWidth <= canvas.width)
            return true

        // Keep adjusting text size until it fits
        do {
            appNameTextPaint.textSize -= 5
            dataFieldLabelTextPaint.textSize -= 5
            dataFieldValueTextPaint.textSize -= 8
            // The > 5 guards keep both spacings positive, while the text sizes shrink each round
            // with no floor.
            if (padding > 5) padding -= 5
            if (titleFieldTextPaddingBottom > 5) titleFieldTextPaddingBottom -= 5

        } while (!adjustTextSize(
                canvas, leftColumnText, centerColumnText, rightColumnText
            )
        )

        return true
    }

    /**
     * Places the barcode drawable, a square 8% of the canvas width, at the top right, inset by
     * padding from the top and right edges. On a 1200 px canvas with 40 px padding it is 96 px
     * wide, and its left edge sits at 1200 - 40 - 96 = 1064.
     */
    private fun drawBarCode(canvas: Canvas) {

        val context =
            contextRef.get() ?: return
        val barCodeDrawable = ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.ic_share_barcode,
            null
        ) ?: return

        val barCodeSize = (canvas.width * 8) / 100

        // save and restoreToCount in finally undo the translate even if drawing throws, so later
        // draws keep the original origin.
        val canvasSaveCount = canvas.save()
        try {

            val barCodeLeft = 0
            val barCodeTop = 0
            val barCodeRight = barCodeSize
            val barCodeBottom = barCodeSize

            barCodeDrawable.setBounds(barCodeLeft, barCodeTop, barCodeRight, barCodeBottom)
            canvas.translate(
                canvas.width - padding - barCodeDrawable.bounds.width(),
                padding
            )

            barCodeDrawable.draw(canvas)
        } finally {
            canvas.restoreToCount(canvasSaveCount)
        }
    }

    /**
     * Fills a band of the given height at the canvas bottom with a vertical gradient that fades
     * from transparent into the start colour. CLAMP keeps the edge colours outside the gradient's
     * span.
     */
    private fun drawBottomGradient(canvas: Canvas, height: Float) {
        val gradientPaint = Paint()

        gradientPaint.shader = LinearGradient(
            0f, canvas.height - height,
            0f, canvas.height.toFloat(),
            bottomGradientEndColor, bottomGradientStartColor, Shader.TileMode.CLAMP
        )

        canvas.drawRect(
            0f, canvas.height - height,
            canvas.width.toFloat(), canvas.height.toFloat(),
            gradientPaint
        )
    }

    /**
     * Draws two text blocks on top of each other.
     *
     * Block one is the field 'title', block two is the field 'data'.
     *
     * @param canvas Canvas object
     * @param offsetHorizontal Horizontal offset in canvas pixels
     * @param offsetVertical Vertical offset in canvas pixels
     * @param title Data field title
     * @param data Data field data
     * @param dataFieldAlignment START, CENTER OR END
     *
     * @return A pair of canvas pixels 'width' and 'height' of
     *   the current data field.
     */
    private fun drawDataField(
        canvas: Canvas,
        offsetHorizontal: Float,
        offsetVertical: Float,
        title: String,
        data: String,
        dataFieldAlignment: DataFieldAlignment = DataFieldAlignment.START
    ): Pair<Float, Float> {

        val fieldDataTextRect = Rect()
        dataFieldValueTextPaint.getTextBounds(
            data,
            0,
            data.length,
            fieldDataTextRect
        )
        val dataWidth = fieldDataTextRect.width()
        val dataHeight = fieldDataTextRect.height()

        val fieldLabelTextRect = Rect()
        dataFieldLabelTextPaint.getTextBounds(
            title,
            0,
            title.length,
            fieldLabelTextRect
        )
        val titleWidth = fieldLabelTextRect.width()
        val titleHeight = fieldLabelTextRect.height()

        // END right-aligns the wider of value and title so it ends one padding from the right
        // edge. For example, a 180 px value on a 1200 px canvas with 40 px padding starts at 1200
        // - 180 - 40 = 980.
        val dataPosX = when (dataFieldAlignment) {

            DataFieldAlignment.CENTER,
            DataFieldAlignment.START -> offsetHorizontal

            DataFieldAlignment.END -> {
                canvas.width.toFloat() - max(dataWidth, titleWidth) - padding
            }
        }

        // offsetVertical is measured up from the canvas bottom to the value's baseline, which is
        // raised a further half of the value paint's descent. The title's baseline sits above that
        // by the value's bounds height, less half that descent, plus titleFieldTextPaddingBottom.
        val dataPosY = (canvas.height - offsetVertical) -
                dataFieldValueTextPaint.descent() / 2f

        // Draw the data field
        canvas.drawText(
            data,
            dataPosX,
            dataPosY,
            dataFieldValueTextPaint
        )

        // Draw the title above the data field
        canvas.drawText(
            title,
            dataPosX,
            dataPosY -
                    dataHeight +
                    dataFieldValueTextPaint.descent() / 2.0f -
                    titleFieldTextPaddingBottom,
            dataFieldLabelTextPaint
        )

        // The width pads each text bound by 50 px and takes the larger. The height adds both text
        // heights, padding, the title gap and half of each paint's descent; doInBackground uses
        // this height to place the date above the push-up field.
        val totalWidth = max(
            fieldDataTextRect.width() + 50f,
            fieldLabelTextRect.width() + 50f
        )

        val totalHeight = dataHeight +
                titleHeight +
                padding +
                titleFieldTextPaddingBottom +
                (dataFieldValueTextPaint.descent() / 2.0f +
                        dataFieldLabelTextPaint.descent() / 2.0f)

        return Pair(totalWidth, totalHeight)
    }

    /**
     * Draws the duration of the current workout.
     *
     * @param canvas Canvas object
     * @return A pair of canvas pixels 'width' and 'height'
     */
    private fun drawDuration(canvas: Canvas): Pair<Float, Float> {
        val context =
            contextRef.get() ?: throw Exception("Failed to get context reference!")
        val title =
            context.getString(R.string.activity_stats_duration)

        val durationFormatted = AppUtils.formatDurationHHMMSS(shareViewData.durationSeconds)
        val durationTextWidth = measureDataFieldWidth(title, durationFormatted)
        // Centres the field by starting it half its wider text before the canvas middle. For
        // example, a 300 px field on a 1200 px canvas starts at 600 - 150 = 450.
        val offsetHorizontal = (canvas.width / 2 - durationTextWidth / 2)

        return drawDataField(
            canvas, offsetHorizontal, padding,
            title, durationFormatted, DataFieldAlignment.CENTER
        )
    }

    /**
     * Draws the application logo and application name.
     *
     * @param canvas Canvas object
     */
    private fun drawLogo(canvas: Canvas) {

        // Draws the logo square, 8% of the canvas width, at the padding corner, then the app name
        // one and a half paddings to its right.
        val context = contextRef.get() ?: return
        val logoDrawable = ResourcesCompat.getDrawable(
            context.resources,
            R.drawable.ic_share_logo,
            null
        ) ?: return

        val logoSize = (canvas.width * 8) / 100
        val canvasSaveCount = canvas.save()

        val logoLeft = 0
        val logoTop = 0
        val logoRight = logoSize
        val logoBottom = logoSize

        logoDrawable.setBounds(logoLeft, logoTop, logoRight, logoBottom)
        val logoHalfHeight = logoDrawable.bounds.height() / 2

        canvas.translate(padding, padding)
        logoDrawable.draw(canvas)

        // Restoring here drops the translate, so the app-name coordinates are absolute and add
        // padding themselves.
        canvas.restoreToCount(canvasSaveCount)

        val appName = context.getString(R.string.app_name)

        val fieldTextRect = Rect()
        appNameTextPaint.getTextBounds(
            appName,
            0,
            appName.length,
            fieldTextRect
        )

        // exactCenterY of text bounds is negative when the glyphs rise above the baseline, so its
        // absolute value is about half the text height. Adding it to the logo's half height
        // centres the name vertically on the logo.
        val fieldHeight = fieldTextRect.exactCenterY().run {
            if (this < 0)
                this * -1
            else
                this
        }

        canvas.drawText(
            appName,
            padding + logoDrawable.bounds.width() + padding / 2,
            padding + logoHalfHeight + fieldHeight,
            appNameTextPaint
        )
    }

    /**
     * Draws the current workout push-ups number.
     *
     * @param canvas Canvas object
     * @return A pair of canvas pixels 'width' and 'height'
     */
    private fun drawPushUpsCount(canvas: Canvas): Pair<Float, Float> {
        val context =
            contextRef.get() ?: throw Exception("Failed to get context reference!")
        val pushUpsCount = shareViewData.pushUpsCount.toString()
        val pushUpsCountLabel =
            context.getString(R.string.activity_stats_push_ups)

        // The push-up field is left-aligned at padding, with its baseline measured padding up from
        // the bottom edge.
        return drawDataField(
            canvas, padding, padding,
            pushUpsCountLabel, pushUpsCount
        )
    }

    /**
     * Draws the number of workouts taken with the
     * current push-up count.
     *
     * @param canvas Canvas object
     */
    private fun drawWorkoutsCount(canvas: Canvas): Pair<Float, Float> {
        val context =
            contextRef.get() ?: throw Exception("Failed to get context reference!")
        val workoutsCountLabel = context.getString(R.string.activity_stats_total)
        val workoutsCount = shareViewData.workoutsCount.toString()

        // The horizontal offset is 0 because END alignment computes its own x from the right edge.
        return drawDataField(
            canvas, 0f, padding,
            workoutsCountLabel, workoutsCount, DataFieldAlignment.END
        )
    }

    /**
     * Returns the title height + value height.
     */
    private fun measureDataFieldHeight(title: String, data: String): Float {

        val labelTextRect = Rect()
        dataFieldLabelTextPaint.getTextBounds(title, 0, title.length, labelTextRect)
        val dataTextRect = Rect()
        dataFieldValueTextPaint.getTextBounds(data, 0, data.length, dataTextRect)
        return (labelTextRect.height() +
                dataTextRect.height()).toFloat()
    }

    /**
     * Returns the max of the title width and the data width.
     */
    private fun measureDataFieldWidth(title: String, data: String): Float {

        val labelTextRect = Rect()
        dataFieldLabelTextPaint.getTextBounds(title, 0, title.length, labelTextRect)

        val dataTextRect = Rect()
        dataFieldValueTextPaint.getTextBounds(data, 0, data.length, dataTextRect)

        return max(
            labelTextRect.width().toFloat(),
            dataTextRect.width().toFloat()
        )
    }

    private fun measureTextHeight(text: String, fieldPaint: Paint): Float {
        val fieldTextRect = Rect()
        fieldPaint.getTextBounds(text, 0, text.length, fieldTextRect)
        return fieldTextRect.height().toFloat()
    }

    /**
     * Returns the tight bounding-box width under the given paint, which reflects whatever size
     * adjustTextSize has left it at.
     */
    private fun measureTextWidth(text: String, fieldPaint: Paint): Float {
        val fieldTextRect = Rect()
        fieldPaint.getTextBounds(text, 0, text.length, fieldTextRect)
        return fieldTextRect.width().toFloat()
    }

    fun setBackgroundBitmap(bitmap: Bitmap) {
        this.backgroundBitmap = bitmap
    }

    fun setShareViewData(shareViewData: ShareViewData) {
        this.shareViewData = shareViewData
    }

    override fun doInBackground(vararg params: Void?): Bitmap {

        // The output matches the background's size and config, with ARGB_8888 when the config is
        // null, and the background is copied onto it as the first layer.
        val bitmap = Bitmap.createBitmap(
            backgroundBitmap.width,
            backgroundBitmap.height,
            backgroundBitmap.config ?: Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)

        val context =
            contextRef.get() ?: throw Exception("Expecting valid context!")

        canvas.drawBitmap(backgroundBitmap, 0f, 0f, null)

        val pushUpsCountLabel = context.getString(R.string.activity_stats_push_ups)
        val workoutDurationLabel = context.getString(
            R.string.activity_stats_duration
        )
        val totalLabel = context.getString(R.string.activity_stats_total)

        // This must run before any text is measured or painted, because it permanently shrinks the
        // paints and spacings that every later step reads.
        adjustTextSize(
            canvas, pushUpsCountLabel,
            workoutDurationLabel, totalLabel
        )

        drawLogo(canvas)
        drawBarCode(canvas)

        val date = shareViewData.getDateTimeFormatted(context)
        val dateHeight = measureTextHeight(date, dataFieldValueTextPaint)

        // The band covers the date height, the push-up field's two text heights and three
        // paddings. For example, 40 + 150 + 3 × 40 = 310 px with 40 px padding.
        drawBottomGradient(
            canvas,
            dateHeight +
                    measureDataFieldHeight(
                        pushUpsCountLabel,
                        shareViewData.pushUpsCount.toString()
                    ) + (3 * padding)
        )

        val pushUpsCountFieldSize = drawPushUpsCount(canvas)

        // The date's baseline sits the push-up field's reported height plus 5 px above the bottom,
        // just over that field's title.
        canvas.drawText(
            date,
            padding,
            canvas.height - pushUpsCountFieldSize.second - 5,
            dataFieldLabelTextPaint
        )

        // Duration and total share the push-up count's bottom baseline, one centred and one
        // right-aligned.
        drawDuration(canvas)
        drawWorkoutsCount(canvas)

        return bitmap
    }

    /**
     * Runs on the main thread; nothing is delivered when no listener is set.
     */
    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        onBitmapProcessedListener?.let {
            it.onBitmapProcessed(
                result ?: throw Exception()
            )
        }
    }
}
