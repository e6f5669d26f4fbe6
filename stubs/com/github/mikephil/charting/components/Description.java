// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (not served here):
// the text a chart draws in its bottom right corner.
package com.github.mikephil.charting.components;

public class Description {

    /**
     * Empty by default; MPAndroidChart's default text is "Description Label".
     */
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
