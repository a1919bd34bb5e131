// Stand-in for MPAndroidChart v3.1.0 BarChart: a plain View that draws the bars, values and x-axis labels of its BarData.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Draws only the bars, their value texts and x-axis labels below the plot, with heights measured
 * from the left axis minimum. MPAndroidChart's BarChart, a ViewGroup-based chart, also draws the
 * legend, the description, the grid and the right axis, and it honours the x-axis position.
 */
public class BarChart extends View {
    private static final float BAR_WIDTH_RATIO = 0.85f;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData mData;
    private float mMinOffset = 15f;
    private boolean mScaleEnabled = true;
    private boolean mTouchEnabled = true;
    private boolean mDrawBorders = false;
    private boolean mDrawGridBackground = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BarData getData() { return mData; }
    public void setData(BarData data) {
        mData = data;
        invalidate();
    }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public float getMinOffset() { return mMinOffset; }
    public void setMinOffset(float minOffset) { mMinOffset = minOffset; }
    /**
     * These four setters only store their flags, and nothing here reads them, so scaling, touch,
     * borders and grid background have no effect. The library acts on each of them.
     */
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, whereas the library draws its no-data text in the
        // view.
        if (mData == null || mData.getDataSets().isEmpty()) {
            return;
        }
        // x range and the highest value over all data sets
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = mAxisLeft.getAxisMinimum();
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        float minY = mAxisLeft.getAxisMinimum();
        float offset = dp(mMinOffset);
        float valueTextSize = dp(mData.getDataSets().get(0).getValueTextSize());
        float labelTextSize = dp(mXAxis.getTextSize());
        boolean drawLabels = mXAxis.isEnabled();
        float left = offset + getPaddingLeft();
        float right = getWidth() - offset - getPaddingRight();
        float top = offset + getPaddingTop() + valueTextSize * 1.5f;
        float bottom = getHeight() - offset - getPaddingBottom() - (drawLabels ? labelTextSize * 1.5f : 0f);
        if (right <= left || bottom <= top) {
            return;
        }
        int slots = (int) (maxX - minX) + 1;
        float slotWidth = (right - left) / slots;
        float rangeY = maxY - minY <= 0f ? 1f : maxY - minY;
        ValueFormatter valueFormatter = mData.getValueFormatter();

        for (BarDataSet set : mData.getDataSets()) {
            mBarPaint.setColor(set.getColor());
            mTextPaint.setColor(set.getValueTextColor());
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (BarEntry e : set.getEntries()) {
                float centerX = left + (e.getX() - minX + 0.5f) * slotWidth;
                float barTop = bottom - (Math.max(e.getY(), minY) - minY) / rangeY * (bottom - top);
                float halfBar = slotWidth * BAR_WIDTH_RATIO / 2f;
                canvas.drawRect(centerX - halfBar, barTop, centerX + halfBar, bottom, mBarPaint);
                String text = valueFormatter != null ? valueFormatter.getFormattedValue(e.getY()) : String.valueOf(e.getY());
                if (text != null && !text.isEmpty()) {
                    canvas.drawText(text, centerX, barTop - valueTextSize * 0.3f, mTextPaint);
                }
            }
        }

        if (drawLabels) {
            // At most labelCount labels: every step-th slot gets one
            int step = Math.max(1, (int) Math.ceil(slots / (double) Math.max(1, mXAxis.getLabelCount())));
            mTextPaint.setColor(mXAxis.getTextColor());
            mTextPaint.setTextSize(labelTextSize);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            ValueFormatter axisFormatter = mXAxis.getValueFormatter();
            for (int i = 0; i < slots; i += step) {
                float x = minX + i;
                String label = axisFormatter != null ? axisFormatter.getAxisLabel(x, mXAxis) : String.valueOf((int) x);
                canvas.drawText(label, left + (i + 0.5f) * slotWidth, bottom + labelTextSize * 1.2f, mTextPaint);
            }
        }
    }
}
