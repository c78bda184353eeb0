// Stand-in for MPAndroidChart's ChartData: the data sets of one chart and their extremes.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartData<T extends IDataSet> {
    protected final List<T> mDataSets;
    protected float mXMin, mXMax, mYMin, mYMax;

    public ChartData(List<T> dataSets) {
        // Copies the list, unlike the library's ChartData, which keeps the given list itself.
        mDataSets = dataSets != null ? new ArrayList<>(dataSets) : new ArrayList<T>();
        calcMinMax();
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        this(Arrays.asList(dataSets));
    }

    public List<T> getDataSets() { return mDataSets; }

    public int getEntryCount() {
        int n = 0;
        for (IDataSet set : getDataSets()) n += set.getEntryCount();
        return n;
    }

    /** Recomputes the x and y extremes over all entries. */
    public void calcMinMax() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (IDataSet set : getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                mXMin = Math.min(mXMin, e.getX());
                mXMax = Math.max(mXMax, e.getX());
                mYMin = Math.min(mYMin, e.getY());
                mYMax = Math.max(mYMax, e.getY());
            }
        }
        // With no entries all extremes become 0, while the library leaves them at the float
        // limits.
        if (mXMin > mXMax) mXMin = mXMax = mYMin = mYMax = 0f;
    }

    public float getXMin() { return mXMin; }
    public float getXMax() { return mXMax; }
    public float getYMin() { return mYMin; }
    public float getYMax() { return mYMax; }

    public void setValueFormatter(IValueFormatter f) {
        for (IDataSet set : getDataSets()) set.setValueFormatter(f);
    }

    public void setDrawValues(boolean enabled) {
        for (IDataSet set : getDataSets()) set.setDrawValues(enabled);
    }

    public void setValueTextSize(float size) {
        for (IDataSet set : getDataSets()) set.setValueTextSize(size);
    }
}
