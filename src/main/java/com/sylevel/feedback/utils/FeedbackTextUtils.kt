/*
 * Converts HTML strings to styled text and makes links in a TextView clickable without setting a
 * movement method. fromHtml parses in legacy mode and strips trailing whitespace, and it returns
 * null for null or empty input. setTextWithLinks installs a touch listener that maps the touch
 * point to a character offset. On release it fires the first ClickableSpan at that offset and
 * shows a toast if the click throws.
 */
package com.sylevel.feedback.utils

import android.annotation.SuppressLint
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.sylevel.feedbacklib.R

internal object FeedbackTextUtils {
    // Removes trailing whitespace
    private fun trim(charSequence: CharSequence?): CharSequence? {
        if (TextUtils.isEmpty(charSequence)) {
            return charSequence
        }

        // Walks back from the last character. For example, "ab\n\n" stops at index 1 and keeps
        // "ab", while all-whitespace input yields an empty sequence.
        var i = charSequence!!.length - 1
        while (i >= 0 && Character.isWhitespace(charSequence[i])) {
            i--
        }

        return charSequence.subSequence(0, i + 1)
    }

    fun fromHtml(htmlText: String?): CharSequence? {
        return fromHtml(htmlText, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setTextWithLinks(textView: TextView, html: CharSequence?) {
        textView.text = html
        textView.setOnTouchListener{ view: View?, motionEvent: MotionEvent ->
            run {
                val action = motionEvent.action
                if (action == ACTION_DOWN || action == ACTION_UP) {
                    var x = motionEvent.x.toInt()
                    var y = motionEvent.y.toInt()
                    val widget = view as TextView
                    // Converts view coordinates to text-layout coordinates by removing padding and
                    // adding scroll, so the offset matches the glyph drawn under the finger.
                    x -= widget.totalPaddingLeft
                    y -= widget.totalPaddingTop
                    x += widget.scrollX
                    y += widget.scrollY
                    val layout = widget.layout
                    val line = layout.getLineForVertical(y)
                    val off = layout.getOffsetForHorizontal(line, x.toFloat())
                    val buffer = Spannable.Factory.getInstance().newSpannable(widget.text)
                    val link: Array<ClickableSpan> = buffer.getSpans(off, off, ClickableSpan::class.java)
                    // Consuming DOWN as well as UP over a link keeps the gesture on this listener.
                    // Touches outside links return false and reach the view's normal handling.
                    if (link.isNotEmpty()) {
                        if (action == ACTION_UP) {
                            try {
                                link[0].onClick(widget)
                            } catch (e: Exception) {
                                Toast.makeText(
                                    textView.context,
                                    textView.context.getString(R.string.feedback_link_not_supported),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        //Disables long clicking on the TextView
                        return@setOnTouchListener true
                    }
                }

                false
            }
        }
    }

    @Suppress("SameParameterValue")
    private fun fromHtml(text: String?, compact: Boolean): CharSequence? {
        if (TextUtils.isEmpty(text)) {
            return null
        }

        // Legacy mode separates block elements with blank lines, which leaves trailing newlines
        // for trim to remove.
        val textHtml: Spanned = Html.fromHtml(
            text,
            if (compact) Html.FROM_HTML_MODE_COMPACT
            else Html.FROM_HTML_MODE_LEGACY
        )
        return trim(textHtml)
    }
}
