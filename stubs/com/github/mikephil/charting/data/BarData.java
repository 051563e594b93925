// Stand-in for MPAndroidChart 2.x's BarData (not served by any registry here): x labels and one
// bar data set.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData {
    private final BarDataSet dataSet;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(xVals);
        this.dataSet = dataSet;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }
}
