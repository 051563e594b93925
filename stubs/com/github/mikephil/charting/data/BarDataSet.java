// Stand-in for MPAndroidChart 2.x's BarDataSet (not served by any registry here): bar entries with
// a label and colors.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    private int highLightColor;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /**
     * Only stored, since nothing here draws a highlight.
     */
    public void setHighLightColor(int color) {
        highLightColor = color;
    }
}
