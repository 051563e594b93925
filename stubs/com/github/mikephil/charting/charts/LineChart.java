// Stand-in for MPAndroidChart 2.x's LineChart (not served by any registry here): keeps what it is
// given and draws it plainly, one polyline per data set over the visible x window.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends Chart<LineData> {
    private final Legend legend = new Legend();
    private final Path path = new Path();
    private boolean scaleEnabled = true;
    private float visibleRange; // 0: unset, every x value is shown
    private float viewX;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Legend getLegend() {
        return legend;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /**
     * Only redraws, while the library also recomputes axis ranges and the legend.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Scrolls the window back to the first x value. */
    public void fitScreen() {
        viewX = 0;
        invalidate();
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleRange = range;
    }

    /** Makes x the left edge of the visible window (kept within the data). */
    public void moveViewToX(float x) {
        viewX = x;
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas, LineData data) {
        int last = data.getXValCount() - 1;
        float span = visibleRange > 0 ? Math.min(visibleRange, last) : last;
        span = Math.max(span, 1);
        float start = Math.max(0, Math.min(viewX, last - span));
        float scale = plotWidth() / span;
        // Only lines are drawn here, with no axes, grid, circles, fills or value labels as in the
        // library.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        for (ILineDataSet set : data.getDataSets()) {
            path.reset();
            boolean first = true;
            for (Entry e : set.getEntries()) {
                if (e.getXIndex() < start || e.getXIndex() > start + span) continue;
                float x = getPaddingLeft() + (e.getXIndex() - start) * scale, y = toY(e.getVal());
                if (first) path.moveTo(x, y);
                else path.lineTo(x, y);
                first = false;
            }
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
        }
    }
}
