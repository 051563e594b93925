// Stand-in for MPAndroidChart 2.x's chart data base class (not served by any registry here): keeps
// the caller's x label list (not a copy), so labels added later count too.
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class ChartData {
    private final List<String> xVals;

    protected ChartData(List<String> xVals) {
        this.xVals = xVals;
    }

    public int getXValCount() {
        return xVals.size();
    }
}
