// Stand-in for MPAndroidChart 2.x's BarEntry (not served by any registry here): one bar's value.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
