// Stand-in for MPAndroidChart v3.1.0 Legend: the chart's legend component.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
