// Stand-in for MPAndroidChart's Transformer: maps values of the visible window to pixels and back.
package com.github.mikephil.charting.utils;

public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    private float mXMin, mXRange = 1, mYMin, mYRange = 1;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepare(float xMin, float xRange, float yMin, float yRange) {
        mXMin = xMin;
        mXRange = xRange > 0 ? xRange : 1;
        mYMin = yMin;
        mYRange = yRange > 0 ? yRange : 1;
    }

    public float pixelX(float x) {
        return mViewPortHandler.contentLeft() + (x - mXMin) / mXRange * mViewPortHandler.getContentRect().width();
    }

    public float pixelY(float y) {
        return mViewPortHandler.contentBottom() - (y - mYMin) / mYRange * mViewPortHandler.getContentRect().height();
    }

    public float valueX(float px) {
        return mXMin + (px - mViewPortHandler.contentLeft()) / mViewPortHandler.getContentRect().width() * mXRange;
    }

    public float valuesPerPixel() {
        return mXRange / mViewPortHandler.getContentRect().width();
    }
}
