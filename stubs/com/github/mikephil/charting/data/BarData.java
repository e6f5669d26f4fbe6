// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarData (not served here): the data
// sets of a bar chart and the width of a bar, in units of x.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

    private final List<BarDataSet> dataSets;
    /**
     * 0.8 here; MPAndroidChart's BarData defaults to 0.85.
     */
    private float barWidth = 0.8f;

    public BarData(BarDataSet... dataSets) {
        this.dataSets = List.of(dataSets);
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }
}
