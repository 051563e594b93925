// Stand-in for MPAndroidChart 2.x's YAxis (not served by any registry here): keeps the value range
// (0 to 100 until set), which the chart's plain drawing uses for the left axis.
package com.github.mikephil.charting.components;

public class YAxis {
    /**
     * The library fits the range to the data unless it is set.
     */
    private float min = 0f;
    private float max = 100f;

    public void setAxisMinValue(float min) {
        this.min = min;
    }

    public void setAxisMaxValue(float max) {
        this.max = max;
    }

    public float getAxisMinValue() {
        return min;
    }

    public float getAxisMaxValue() {
        return max;
    }

    /** Nothing to remove: this stand-in holds no limit lines. */
    public void removeAllLimitLines() {
    }
}
