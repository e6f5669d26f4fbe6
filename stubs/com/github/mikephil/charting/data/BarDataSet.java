// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarDataSet (not served here): bars of
// one colour under one legend label.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> entries;
    private final String label;
    /**
     * Grey here; MPAndroidChart's default data set colour is a light blue.
     */
    private int color = Color.GRAY;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
