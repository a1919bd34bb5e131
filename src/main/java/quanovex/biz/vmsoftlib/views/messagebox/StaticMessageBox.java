/*
 * Draws a rounded box with an optional left icon and a message laid out by a StaticLayout, which
 * prepareLayout rebuilds from the current string each time it runs. setMessage only stores the
 * string, so prepareLayout must run again before draw shows new text. draw needs at least one
 * prepareLayout call. prepareLayout can also resize the text first so its glyph height fills 30%
 * of the box height.
 */
package quanovex.biz.vmsoftlib.views.messagebox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

public class StaticMessageBox extends MessageBox
{
    private String mMessage;
    private StaticLayout mStaticLayout;

    public StaticMessageBox()
    {
        //empty
    }

    public StaticMessageBox(String mMessage)
    {
        this.mMessage = mMessage;
    }

    /**
     * Measures the glyph bounds at size 100 and scales the size linearly, relying on glyph height
     * being proportional to text size.
     */
    private void adjustTextSize(RectF rect, Paint paint, String cs)
    {
        if (cs.length() <= 0)
        {
            // Empty text leaves the paint's size untouched.
            return;
        }

        final float textScale = 0.3f;
        final float scale = 100.0f;

        paint.setTextSize(scale);
        // Reset so an earlier horizontal scale cannot skew the measurement.
        paint.setTextScaleX(1.00f);
        final Rect r = new Rect();

        paint.getTextBounds(cs, 0, cs.length(), r);
        int textHeight = r.bottom - r.top;
        // Text without visible glyphs, such as only spaces, has no height to scale by.
        if (textHeight <= 0)
        {
            return;
        }
        // Example: rect height 60 and a measured height of 70 at size 100 give 100 × (0.3 × 60 /
        // 70) ≈ 25.7.
        final float desired_size = scale * (textScale * rect.height() / textHeight);

        paint.setTextSize(desired_size);
    }

    public void draw(Canvas canvas, float rx, float ry)
    {
        canvas.drawRoundRect(mBoxRect, rx, ry, mBoxBackgroundPaint);

        if (mBoxIcon != null)
        {
            int left = (int)(mBoxRect.left + mBoxIconOffsetLeft);
            int top = (int)(mBoxRect.centerY() - mBoxIcon.getHeight() / 2);
            canvas.drawBitmap(mBoxIcon, left, top, null);
        }

        int newLeft = (int)mLayoutRect.centerX() - mStaticLayout.getWidth()/2;
        int newTop = (int)mLayoutRect.centerY() - mStaticLayout.getHeight()/2;

        canvas.save();
        canvas.translate(newLeft, newTop);
        mStaticLayout.draw(canvas);
        canvas.restore();
    }

    public void prepareLayout(
            Layout.Alignment alignment,
            float spacingMult,
            float spacingAdd,
            boolean includePad,
            boolean adjustTextSize)
    {
        final int PADDING_TEXT_ICON = 5;

        int layoutLimit = 0;
        if (mBoxIcon != null)
        {
            layoutLimit = (int)(mBoxRect.left + (mBoxIcon.getWidth() + mBoxIconOffsetLeft + PADDING_TEXT_ICON));
        }

        // This rect skips the 5-pixel gap, unlike layoutLimit. adjustTextSize reads only the
        // rect's height, so its horizontal bounds do not change the result.
        float left = mBoxRect.left;

        if (mBoxIcon != null)
        {
            left = left + mBoxIcon.getWidth() + mBoxIconOffsetLeft;
        }

        float right = mBoxRect.right;
        float top = mBoxRect.top;
        float bottom = mBoxRect.bottom;

        if (adjustTextSize)
        {
            // The size must be set before the StaticLayout is built, because the layout measures
            // with this paint.
            adjustTextSize(new RectF(left, top, right, bottom), mMessageTextPaint, mMessage);
        }

        // Zero means no icon; a box far enough left can also reach zero or less and then uses the
        // whole box.
        if (layoutLimit <= 0)
        {
            mLayoutRect.set(mBoxRect);
        }
        else
        {
            // The right edge is inset by the icon offset, mirroring the left gap.
            mLayoutRect.set(layoutLimit, mBoxRect.top, mBoxRect.right - mBoxIconOffsetLeft, mBoxRect.bottom);
        }

        // The width is truncated to whole pixels. Lines wrap at it, and draw centres the block in
        // mLayoutRect.
        mStaticLayout = new StaticLayout(mMessage, mMessageTextPaint,(int)mLayoutRect.width(),
                alignment, spacingMult, spacingAdd, includePad);
    }

    public void setMessage(String message)
    {
        this.mMessage = message;
    }
}
