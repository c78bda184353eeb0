// Stand-in for MPAndroidChart's BarLineChartBase: a chart with x axis, left and right y axes and a
// visible x window that can be set, moved, dragged and scaled; draws bars and lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet>> extends Chart<T> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    private final Transformer mLeftTrans = new Transformer(mViewPortHandler), mRightTrans = new Transformer(mViewPortHandler);
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftTrans);
    private float mMinVisibleX = 0f, mMaxVisibleX = Float.MAX_VALUE, mLowX = -Float.MAX_VALUE, mScaleX = 1f;
    private boolean mScaleEnabled = true, mPinchZoom, mDragEnabled = true, mDrawGridBackground;
    private final ScaleGestureDetector mScaleDetector;

    public BarLineChartBase(Context context) { this(context, null); }

    public BarLineChartBase(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Only x ever scales: with pinch zoom on, the gesture's overall factor goes to x
                // alone, while MPAndroidChart then scales x and y together and otherwise scales y
                // by the vertical span.
                float f = mPinchZoom || d.getPreviousSpanX() == 0 ? d.getScaleFactor() : d.getCurrentSpanX() / d.getPreviousSpanX();
                mScaleX = Math.max(1f, mScaleX * f);
                invalidate();
                return true;
            }
        });
    }

    /** The bars to draw, or null. */
    protected abstract BarData barData();

    /** The lines to draw, or null. */
    protected abstract LineData lineData();

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftTrans : mRightTrans;
    }

    public XAxisRenderer getXAxisRenderer() { return mXAxisRenderer; }
    public void setXAxisRenderer(XAxisRenderer renderer) { mXAxisRenderer = renderer; }

    /** The widest x range shown at once; wider data scrolls. */
    public void setVisibleXRangeMaximum(float range) { mMaxVisibleX = range; invalidate(); }

    /** The narrowest x range scaling can reach. */
    public void setVisibleXRangeMinimum(float range) { mMinVisibleX = range; invalidate(); }

    /** Scrolls so that x is at the left edge, as far as the data reaches. */
    public void moveViewToX(float x) { mLowX = x; invalidate(); }

    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTouchEnabled() && mScaleEnabled && mData != null) mScaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDrag(float x, float y, float dx, float dy) {
        if (!mDragEnabled) return;
        // Dragging pans only along x, never y, unlike MPAndroidChart, which pans both axes once
        // the chart is zoomed.
        mLowX += dx * mLeftTrans.valuesPerPixel();
        invalidate();
    }

    @Override
    protected int[] pick(float px, float py) {
        float x = mLeftTrans.valueX(px);
        int[] best = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        List<? extends IDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            if (!sets.get(s).isHighlightEnabled()) continue;
            for (int i = 0; i < sets.get(s).getEntryCount(); i++) {
                Entry e = sets.get(s).getEntryForIndex(i);
                float ddx = Math.abs(e.getX() - x), ddy = Math.abs(mLeftTrans.pixelY(e.getY()) - py);
                if (ddx < bestDx || (ddx == bestDx && ddy < bestDy)) {
                    bestDx = ddx;
                    bestDy = ddy;
                    best = new int[]{s, i};
                }
            }
        }
        return best;
    }

    @Override
    protected void drawChart(Canvas c, float left, float top, float right, float bottom) {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        // Both y axes get the min and max of every data set, whereas MPAndroidChart ranges each
        // axis over only the sets that depend on it.
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        float total = mXAxis.mAxisMaximum - mXAxis.mAxisMinimum;
        float visible = Math.min(total, Math.max(mMinVisibleX, Math.min(mMaxVisibleX, total / mScaleX)));
        mLowX = Math.max(mXAxis.mAxisMinimum, Math.min(mLowX, mXAxis.mAxisMaximum - visible));

        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        float labelH = mTextPaint.getFontSpacing() * 4f / 3f;
        if (mXAxis.isEnabled()) {
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom -= labelH; else top += labelH;
        }
        left += yLabelWidth(mAxisLeft);
        right -= yLabelWidth(mAxisRight);
        mViewPortHandler.setContent(left, top, right, bottom);
        mLeftTrans.prepare(mLowX, visible, mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum - mAxisLeft.mAxisMinimum);
        mRightTrans.prepare(mLowX, visible, mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum - mAxisRight.mAxisMinimum);

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            c.drawRect(mViewPortHandler.getContentRect(), mPaint);
        }
        drawYAxis(c, mAxisLeft, mLeftTrans, true);
        drawYAxis(c, mAxisRight, mRightTrans, false);
        mXAxisRenderer.renderGridLines(c);

        c.save();
        c.clipRect(mViewPortHandler.getContentRect());
        drawBars(c);
        drawLines(c);
        c.restore();
        drawValues(c);
        mXAxisRenderer.renderAxisLabels(c);
    }

    private float yLabelWidth(YAxis axis) {
        if (!axis.isEnabled()) return 0f;
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        return dp(6) + Math.max(mTextPaint.measureText(axis.getValueFormatter().getFormattedValue(axis.mAxisMinimum, axis)),
                mTextPaint.measureText(axis.getValueFormatter().getFormattedValue(axis.mAxisMaximum, axis)));
    }

    private void drawYAxis(Canvas c, YAxis axis, Transformer trans, boolean isLeft) {
        if (!axis.isEnabled()) return;
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(0.5f));
        mPaint.setColor(Color.LTGRAY);
        float x = isLeft ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
        float step = axis.labelStep(axis.mAxisMaximum - axis.mAxisMinimum);
        for (double v = Math.ceil(axis.mAxisMinimum / step) * step; v <= axis.mAxisMaximum + 1e-4; v += step) {
            float y = trans.pixelY((float) v);
            if (axis.isDrawGridLinesEnabled()) c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mPaint);
            c.drawText(axis.getValueFormatter().getFormattedValue((float) v, axis), x + (isLeft ? -dp(3) : dp(3)), y - mTextPaint.ascent() / 2f, mTextPaint);
        }
        if (axis.isDrawAxisLineEnabled()) c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mPaint);
    }

    private void drawBars(Canvas c) {
        BarData bars = barData();
        if (bars == null) return;
        List<? extends IDataSet> all = mData.getDataSets();
        float half = bars.getBarWidth() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : bars.getDataSets()) {
            int index = all.indexOf(set);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                mPaint.setColor(set.getColor(i));
                // Bars, like the lines below, are placed by the left transformer whatever axis
                // their set depends on; MPAndroidChart uses the transformer of the set's own axis.
                float l = mLeftTrans.pixelX(e.getX() - half), r = mLeftTrans.pixelX(e.getX() + half);
                float t = mLeftTrans.pixelY(Math.max(e.getY(), 0f)), b = mLeftTrans.pixelY(Math.min(e.getY(), 0f));
                c.drawRect(l, t, r, b, mPaint);
                if (isHighlighted(index, e)) {
                    // A fixed translucent black marks the highlight; the set's highlight colour
                    // and alpha are not used.
                    mPaint.setColor(Color.argb(100, 0, 0, 0));
                    c.drawRect(l, t, r, b, mPaint);
                }
            }
        }
    }

    private void drawLines(Canvas c) {
        LineData lines = lineData();
        if (lines == null) return;
        List<? extends IDataSet> all = mData.getDataSets();
        for (ILineDataSet set : lines.getDataSets()) {
            int index = all.indexOf(set);
            Path path = new Path();
            float px = 0, py = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = mLeftTrans.pixelX(e.getX()), y = mLeftTrans.pixelY(e.getY());
                // Modes other than HORIZONTAL_BEZIER, such as CUBIC_BEZIER and STEPPED, come out
                // as straight segments here.
                if (i == 0) path.moveTo(x, y);
                else if (set.getMode() == com.github.mikephil.charting.data.LineDataSet.Mode.HORIZONTAL_BEZIER)
                    path.cubicTo((px + x) / 2f, py, (px + x) / 2f, y, x, y);
                else path.lineTo(x, y);
                px = x;
                py = y;
            }
            mPaint.setStyle(Paint.Style.STROKE);
            // The stroke is a fixed 1.5 dp; the set's line width is not read.
            mPaint.setStrokeWidth(dp(1.5f));
            mPaint.setColor(set.getColor());
            c.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            // Circles are drawn for every entry with no check of whether the set draws circles,
            // which MPAndroidChart does check.
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = mLeftTrans.pixelX(e.getX()), y = mLeftTrans.pixelY(e.getY());
                mPaint.setColor(set.getCircleColor());
                c.drawCircle(x, y, dp(set.getCircleRadius()), mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    c.drawCircle(x, y, dp(set.getCircleRadius()) / 2f, mPaint);
                }
                if (isHighlighted(index, e)) {
                    // The highlight is a fixed gray vertical line rather than the set's highlight
                    // colour, and MPAndroidChart by default also draws a horizontal one.
                    mPaint.setColor(Color.GRAY);
                    c.drawRect(x - dp(0.5f), mViewPortHandler.contentTop(), x + dp(0.5f), mViewPortHandler.contentBottom(), mPaint);
                }
            }
        }
    }

    private void drawValues(Canvas c) {
        List<? extends IDataSet> sets = mData.getDataSets();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets.size(); s++) {
            IDataSet set = sets.get(s);
            if (!set.isDrawValuesEnabled()) continue;
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = mLeftTrans.pixelX(e.getX());
                if (x < mViewPortHandler.contentLeft() - 1 || x > mViewPortHandler.contentRight() + 1) continue;
                c.drawText(set.getValueFormatter().getFormattedValue(e.getY(), e, s, mViewPortHandler),
                        x, mLeftTrans.pixelY(e.getY()) - dp(5), mTextPaint);
            }
        }
    }
}
