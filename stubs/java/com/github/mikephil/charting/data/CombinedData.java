// Stand-in for MPAndroidChart's CombinedData: line data and bar data drawn in one chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only line and bar data, while the library's CombinedData also takes scatter, candle and
 * bubble data.
 */
public class CombinedData extends ChartData<IDataSet> {
    private LineData mLineData;
    private BarData mBarData;

    public CombinedData() {
        super(new ArrayList<IDataSet>());
    }

    public void setData(LineData data) {
        mLineData = data;
        calcMinMax();
    }

    public void setData(BarData data) {
        mBarData = data;
        calcMinMax();
    }

    public LineData getLineData() { return mLineData; }
    public BarData getBarData() { return mBarData; }

    @Override
    public List<IDataSet> getDataSets() {
        List<IDataSet> all = new ArrayList<>();
        if (mLineData != null) all.addAll(mLineData.getDataSets());
        if (mBarData != null) all.addAll(mBarData.getDataSets());
        return all;
    }
}
