// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (not served here): a
// value axis on one side of a chart, whose minimum (NaN: from the data, at most 0) is the bars' floor.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float axisMinimum = Float.NaN;

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }
}
