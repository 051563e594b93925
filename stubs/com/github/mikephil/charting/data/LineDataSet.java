// Stand-in for MPAndroidChart 2.x's LineDataSet (not served by any registry here): line entries
// with a label and colors; the fill and circle options are only stored.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private int fillColor;
    private boolean drawFilled;
    private boolean drawCircles = true;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** Appends to the entry list given to the constructor. */
    public void addEntry(Entry entry) {
        // The library also updates the set's y minimum and maximum.
        getEntries().add(entry);
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }
}
