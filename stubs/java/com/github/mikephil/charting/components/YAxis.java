// Stand-in for MPAndroidChart v3.1.0 YAxis: a value axis of the chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
