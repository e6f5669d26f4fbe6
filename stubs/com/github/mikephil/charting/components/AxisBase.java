// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (not served here):
// an axis of a chart, drawn as a line while enabled.
package com.github.mikephil.charting.components;

public abstract class AxisBase {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
