// Stand-in for MPAndroidChart 2.x's chart base class (not served by any registry here): keeps the
// options and data it is given; subclasses draw the data plainly within the left axis range.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.listener.OnChartGestureListener;

public abstract class Chart<D extends ChartData> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private D data;
    private String description;
    private boolean drawBorders;
    private boolean highlightPerTap;
    private boolean highlightPerDrag;
    private OnChartGestureListener gestureListener;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(D data) {
        this.data = data;
        invalidate();
    }

    public D getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Only stored here, while the library draws this text on the chart.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    /**
     * Stored but never called here, unlike the library, which reports touch gestures to it.
     */
    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null && axisLeft.getAxisMaxValue() > axisLeft.getAxisMinValue()) {
            drawData(canvas, data);
        }
    }

    /** Draws the data; called only when there is data and the left axis range is not empty. */
    protected abstract void drawData(Canvas canvas, D data);

    /** Pixel row of a value, clamped into the left axis range. */
    protected float toY(float value) {
        float min = axisLeft.getAxisMinValue(), max = axisLeft.getAxisMaxValue();
        float v = Math.max(min, Math.min(max, value));
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + h * (max - v) / (max - min);
    }

    protected float plotWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }
}
