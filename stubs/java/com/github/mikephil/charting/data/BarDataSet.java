// Stand-in for MPAndroidChart v3.1.0 BarDataSet: the bar entries with their colour and value text style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one colour and exposes no label, unlike the library's data set, which keeps a list of
 * colours and a readable label.
 */
public class BarDataSet {
    private final List<BarEntry> mEntries;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 10f;

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries != null ? entries : new ArrayList<>();
        mLabel = label;
    }

    public List<BarEntry> getEntries() { return mEntries; }
    public int getEntryCount() { return mEntries.size(); }
    public int getColor() { return mColor; }
    public void setColor(int color) { mColor = color; }
    public int getValueTextColor() { return mValueTextColor; }
    public void setValueTextColor(int color) { mValueTextColor = color; }
    public float getValueTextSize() { return mValueTextSize; }
    public void setValueTextSize(float size) { mValueTextSize = size; }
}
