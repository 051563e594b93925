// Stand-in for MPAndroidChart 2.x's LineData (not served by any registry here): x labels and the
// line data sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData {
    private final List<ILineDataSet> dataSets;

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        super(xVals);
        this.dataSets = dataSets;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    /** Nothing to recompute: this stand-in caches nothing from its lists. */
    public void notifyDataChanged() {
    }
}
