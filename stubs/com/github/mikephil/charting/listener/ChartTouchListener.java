// Stand-in for MPAndroidChart 2.x's ChartTouchListener (not served by any registry here): only
// holds the gesture kinds passed to OnChartGestureListener.
package com.github.mikephil.charting.listener;

public final class ChartTouchListener {
    public enum ChartGesture { NONE, DRAG, PINCH_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING }

    private ChartTouchListener() {
    }
}
