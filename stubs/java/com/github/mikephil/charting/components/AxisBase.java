// Stand-in for MPAndroidChart v3.1.0 AxisBase: minimum, grid lines, label count and label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Unlike the library, the minimum stays 0 until it is set instead of following the data, and the
 * label count is not clamped.
 */
public abstract class AxisBase extends ComponentBase {
    protected float mAxisMinimum = 0f;
    protected boolean mDrawGridLines = true;
    protected int mLabelCount = 6;
    protected ValueFormatter mValueFormatter;

    public float getAxisMinimum() { return mAxisMinimum; }
    public void setAxisMinimum(float min) { mAxisMinimum = min; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public int getLabelCount() { return mLabelCount; }
    public void setLabelCount(int count) { mLabelCount = count; }
    public ValueFormatter getValueFormatter() { return mValueFormatter; }
    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }
}
