// Stand-in for MPAndroidChart's YAxis: a value axis on the left or right, with 10% room above and
// below the data unless an end is fixed.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float space = Math.abs(dataMax - dataMin) * 0.1f;
        mSpaceMin = space;
        mSpaceMax = space;
        super.calculate(dataMin, dataMax);
    }
}
