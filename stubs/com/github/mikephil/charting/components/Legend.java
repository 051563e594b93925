// Stand-in for MPAndroidChart 2.x's Legend (not served by any registry here): stores its options;
// the plain drawing shows no legend.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm { SQUARE, CIRCLE, LINE }

    public enum LegendPosition { BELOW_CHART_LEFT, BELOW_CHART_CENTER, BELOW_CHART_RIGHT }

    private LegendForm form = LegendForm.SQUARE;
    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private float textSize = 10f;
    private boolean wordWrap;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setWordWrapEnabled(boolean enabled) {
        wordWrap = enabled;
    }

    /** Nothing to reset: this stand-in holds no custom legend entries. */
    public void resetCustom() {
    }
}
