/*
 * Draws a rounded box with an optional icon on its left and a message laid out by a DynamicLayout
 * over one shared SpannableStringBuilder. prepareLayout must run before draw, because draw reads
 * the layout it builds and the text area it stores in mLayoutRect. Since the layout watches the
 * builder, a later setMessage reflows the text without another prepareLayout call.
 */
package quanovex.biz.vmsoftlib.views.messagebox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

public class DynamicMessageBox extends MessageBox
{
    private final SpannableStringBuilder m_spannableText = new SpannableStringBuilder();
    private DynamicLayout m_dynamicLayout;

    @Override
    public void draw(Canvas canvas, float rx, float ry)
    {
        canvas.drawRoundRect(mBoxRect, rx, ry, mBoxBackgroundPaint);

        if (mBoxIcon != null)
        {
            int left = (int)(mBoxRect.left + mBoxIconOffsetLeft);
            // Integer division halves the icon height, so a box from 0 to 100 with a 30-pixel icon
            // gives top 35.
            int top = (int)(mBoxRect.centerY() - mBoxIcon.getHeight() / 2);
            canvas.drawBitmap(mBoxIcon, left, top, null);
        }

        // The layout width comes from mLayoutRect, so horizontally this mostly reproduces its left
        // edge; vertically it centres the text block.
        int newLeft = (int)mLayoutRect.centerX() - m_dynamicLayout.getWidth() / 2;
        int newTop = (int)mLayoutRect.centerY() - m_dynamicLayout.getHeight() / 2;

        canvas.save();
        canvas.translate(newLeft, newTop);
        m_dynamicLayout.draw(canvas);
        canvas.restore();
    }

    public void prepareLayout(
            Layout.Alignment alignment,
            float spacingMult,
            float spacingAdd,
            boolean includePad,
            TextUtils.TruncateAt ellipsize,
            int ellipsizedWidth)
    {
        int BOX_TEXT_PADDING = 5;

        int layoutLimit = 0;
        if (mBoxIcon != null)
        {
            // The text starts after the icon, its left offset and a 5-pixel gap: left 10, icon 40,
            // offset 8 gives 63.
            layoutLimit = (int)(mBoxRect.left + (mBoxIcon.getWidth() + mBoxIconOffsetLeft + BOX_TEXT_PADDING));
        }

        // Zero means no icon; a box placed far enough left can also yield zero or less and then
        // uses the whole box.
        if (layoutLimit <= 0)
        {
            mLayoutRect.set(mBoxRect);
        }
        else
        {
            // The right edge is inset by the icon offset too, mirroring the left gap.
            mLayoutRect.set(layoutLimit, mBoxRect.top, mBoxRect.right - mBoxIconOffsetLeft, mBoxRect.bottom);
        }

        m_dynamicLayout = new DynamicLayout(m_spannableText, m_spannableText, mMessageTextPaint,
                (int)mLayoutRect.width(),
                alignment,
                spacingMult,
                spacingAdd,
                includePad,
                ellipsize,
                ellipsizedWidth);
    }

    public void setMessage(String message)
    {
        // Clearing in place keeps the same object the layout observes; assigning a new builder
        // would leave the layout on the old text.
        m_spannableText.clear();
        m_spannableText.append(message);
    }
}
