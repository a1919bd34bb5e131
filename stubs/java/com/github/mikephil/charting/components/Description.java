// Stand-in for MPAndroidChart v3.1.0 Description: the chart's description text component.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
