// Stand-in for MPAndroidChart's AxisBase: an axis range (fixed or derived from the data), label
// formatter, step and lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;
    protected boolean mCustomAxisMin, mCustomAxisMax;
    protected float mSpaceMin, mSpaceMax;
    protected float mGranularity = 1f;
    protected boolean mGranularityEnabled;
    protected boolean mDrawGridLines = true, mDrawAxisLine = true;
    private IAxisValueFormatter mFormatter;
    private final IAxisValueFormatter mDefaultFormatter = new IAxisValueFormatter() {
        private final DecimalFormat f = new DecimalFormat("###,###,##0.#");

        @Override
        public String getFormattedValue(float value, AxisBase axis) { return f.format(value); }
    };

    public IAxisValueFormatter getValueFormatter() { return mFormatter != null ? mFormatter : mDefaultFormatter; }
    public void setValueFormatter(IAxisValueFormatter f) { mFormatter = f; }

    public float getSpaceMin() { return mSpaceMin; }
    public void setSpaceMin(float v) { mSpaceMin = v; }
    public float getSpaceMax() { return mSpaceMax; }
    public void setSpaceMax(float v) { mSpaceMax = v; }

    public float getAxisMinimum() { return mAxisMinimum; }
    public void setAxisMinimum(float min) { mCustomAxisMin = true; mAxisMinimum = min; }
    public float getAxisMaximum() { return mAxisMaximum; }
    public void setAxisMaximum(float max) { mCustomAxisMax = true; mAxisMaximum = max; }

    public float getGranularity() { return mGranularity; }
    public void setGranularity(float g) { mGranularity = g; mGranularityEnabled = true; }
    public boolean isGranularityEnabled() { return mGranularityEnabled; }
    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }

    /** Sets the range from the data extremes unless a fixed end was set. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomAxisMin ? mAxisMinimum : dataMin - mSpaceMin;
        float max = mCustomAxisMax ? mAxisMaximum : dataMax + mSpaceMax;
        // The library widens both ends by one on a zero range; here only an end that is not fixed
        // moves, even for a reversed range, so the range becomes one: data 5 to 5 gives 5 to 6,
        // and a fixed max of 3 over data from 4 gives 2 to 3.
        if (max - min <= 0f) {
            if (!mCustomAxisMax) max = min + 1f;
            else if (!mCustomAxisMin) min = max - 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    /** A step of about a sixth of the range, rounded to 1, 2 or 5 times a power of ten, at least the granularity when enabled. */
    public float labelStep(float range) {
        double raw = range / 6.0, mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double n = raw / mag, step = (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * mag;
        if (mGranularityEnabled && step < mGranularity) step = mGranularity;
        return (float) step;
    }
}
