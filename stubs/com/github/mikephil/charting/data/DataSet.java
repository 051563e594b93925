// Stand-in for MPAndroidChart 2.x's data set base class (not served by any registry here): keeps
// the caller's entry list (not a copy), a label and a color.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    private int color = Color.DKGRAY;
    private boolean drawValues = true;

    protected DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Only stored, while the library draws each entry's value.
     */
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
