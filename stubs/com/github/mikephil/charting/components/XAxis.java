// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (not served here): the
// axis along the bottom of a chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
