// Stand-in for MPAndroidChart 2.x's BarChart (not served by any registry here): keeps what it is
// given and draws it plainly, one filled rectangle per entry in the data set's color.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This method paints bars only and no value text, unlike MPAndroidChart's BarChart, whose
     * renderer also draws each entry's value by default.
     */
    @Override
    protected void drawData(Canvas canvas, BarData data) {
        BarDataSet set = data.getDataSet();
        int slots = Math.max(data.getXValCount(), set.getEntries().size());
        if (slots == 0) return;
        float min = getAxisLeft().getAxisMinValue();
        float w = plotWidth() / slots, bottom = toY(min);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getColor());
        for (BarEntry e : set.getEntries()) {
            if (e.getVal() <= min) continue; // at or below the axis minimum: nothing to draw
            float x = getPaddingLeft() + e.getXIndex() * w;
            canvas.drawRect(x + w * 0.1f, toY(e.getVal()), x + w * 0.9f, bottom, paint);
        }
    }
}
