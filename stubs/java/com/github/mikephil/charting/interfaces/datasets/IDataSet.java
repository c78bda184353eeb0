// Stand-in for MPAndroidChart's IDataSet: what the chart reads from any data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IDataSet {
    String getLabel();
    void setLabel(String label);
    int getEntryCount();
    Entry getEntryForIndex(int index);
    int getColor();
    int getColor(int index);
    IValueFormatter getValueFormatter();
    void setValueFormatter(IValueFormatter f);
    boolean isDrawValuesEnabled();
    void setDrawValues(boolean enabled);
    float getValueTextSize();
    void setValueTextSize(float size);
    boolean isHighlightEnabled();
    void setHighlightEnabled(boolean enabled);
}
