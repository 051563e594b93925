// Stand-in for MPAndroidChart 2.x's XAxis (not served by any registry here): stores its options;
// the plain drawing does not use them.
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean drawGridLines = true;
    private int labelsToSkip;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setLabelsToSkip(int count) {
        labelsToSkip = count;
    }
}
