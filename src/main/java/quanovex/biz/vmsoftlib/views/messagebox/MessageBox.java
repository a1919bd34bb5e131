/*
 * Holds the state shared by message boxes: the box rectangle and its background paint, an optional
 * icon with its left offset, the text paint, and the top and bottom paddings. Subclasses read
 * these in their prepareLayout to fill mLayoutRect, then draw. Paddings take effect only when a
 * box rect setter runs, so they must be set first. Changing them afterwards leaves the current
 * rect as it was.
 */
package quanovex.biz.vmsoftlib.views.messagebox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.ColorInt;

public abstract class MessageBox
{
    /**
     * Stored with the paddings already added, so it is larger than the size passed to the setters.
     */
    protected final RectF mBoxRect          = new RectF();
    protected final Paint mBoxBackgroundPaint = new Paint();
    protected Bitmap mBoxIcon               = null;
    protected int mBoxIconOffsetLeft;

    /**
     * Text area, left empty here and filled by each subclass's prepareLayout.
     */
    protected final RectF mLayoutRect       = new RectF();

    protected final TextPaint mMessageTextPaint = new TextPaint();

    protected int mPaddingBottom;
    protected int mPaddingTop;

    public MessageBox()
    {
        mMessageTextPaint.setAntiAlias(true);
    }

    public abstract void draw(Canvas canvas, float rx, float ry);

    public Bitmap getIcon()
    {
        return mBoxIcon;
    }

    /**
     * setColor also sets alpha from the colour value, so setAlpha must come after it to win.
     */
    public void setBackgroundColor(int color, int alpha)
    {
        mBoxBackgroundPaint.setColor(color);
        mBoxBackgroundPaint.setAlpha(alpha);
    }

    public void setBackgroundStyle(Paint.Style style)
    {
       mBoxBackgroundPaint.setStyle(style);
    }

    public void setBoxRect(float x, float y, float width, float height)
    {
        // Example: x 10, y 20, width 100, height 40, top padding 4, bottom padding 6 gives left
        // 10, top 16, right 110, bottom 66.
        mBoxRect.set(x, y - mPaddingTop, x + width, y + height + mPaddingBottom);
    }

    /** Helper method allowing to quickly modify box's rect with specific paddings */
    public void setBoxRectEx(float x, float y, float x2, float y2)
    {
        // Same padding expansion as setBoxRect, but x2 and y2 are taken as edges, not sizes.
        mBoxRect.set(x, y - mPaddingTop, x2, y2 + mPaddingBottom);
    }

    public void setIcon(Bitmap icon)
    {
        mBoxIcon = icon;
    }

    public void setIconOffsetLeft(int offsetLeft)
    {
        mBoxIconOffsetLeft = offsetLeft;
    }

    public void setPaddingBottom(int paddingBottom)
    {
        mPaddingBottom = paddingBottom;
    }

    public void setPaddingTop(int paddingTop)
    {
        mPaddingTop = paddingTop;
    }

    public void setTextColor(int color)
    {
        mMessageTextPaint.setColor(color);
    }

    public void setTextShadowLayer(float radius, float dx, float dy, @ColorInt int shadowColor)
    {
        mMessageTextPaint.setShadowLayer(radius, dx, dy, shadowColor);
    }

    public void setTextSize(float size)
    {
        mMessageTextPaint.setTextSize(size);
    }

    public void setTextTypeface(Typeface typeface)
    {
        mMessageTextPaint.setTypeface(typeface);
    }
}
