/*
 * Draws one unfilled arc of a set sweep angle inside a rectangle, using the Paint and bounds
 * supplied through chained setters. CircleProgressView configures three of these before they are
 * drawn, and onDraw relies on setPaint having been called.
 */
package quanovex.biz.vmsoftlib.ui.dialogs.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    private final RectF mRectF = new RectF();
    private Paint mPaint;
    private int mArcAngle;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc starts at 225 degrees, measured clockwise from the 3 o'clock position, so it
        // begins at the upper left. Passing false means no lines are drawn to the centre.
        canvas.drawArc(mRectF, 225, mArcAngle, false, mPaint);
    }

    public CircleView setPaint(Paint paint) {
        mPaint = paint;
        return this;
    }

    /**
     * The rect spans from stroke to size on both axes, so size is the far edge of the arc box, not
     * its width.
     */
    public CircleView setSizeAndPadding(float stroke, float size) {
        mRectF.set(stroke, stroke, size, size);
        return this;
    }

    public CircleView setArcAngle(int arcAngle) {
        mArcAngle = arcAngle;
        return this;
    }
}
