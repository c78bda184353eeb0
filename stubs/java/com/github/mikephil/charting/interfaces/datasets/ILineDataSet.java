// Stand-in for MPAndroidChart's ILineDataSet: what the chart reads to draw a line.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.LineDataSet;

public interface ILineDataSet extends IDataSet {
    LineDataSet.Mode getMode();
    int getCircleColor();
    float getCircleRadius();
    boolean isDrawCircleHoleEnabled();
}
