// Stand-in for MPAndroidChart's Chart: a View holding chart data, legend, description and the tap
// listener; draws the no-data text, or the chart, legend and description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import java.util.List;

/**
 * Has no animateX, animateY or highlightValue methods, unlike the library's Chart, which offers
 * all three.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet>> extends View {
    protected T mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Legend mLegend = new Legend();
    private Description mDescription = new Description();
    private boolean mTouchEnabled = true;
    private String mNoDataText = "No chart data available.";
    private OnChartValueSelectedListener mSelectionListener;
    /**
     * Holds at most one selected entry, while the library's Chart keeps an array of highlights and
     * can show several at once.
     */
    protected Highlight mHighlight;
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestures;

    public Chart(Context context) { this(context, null); }

    public Chart(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextPaint.setColor(Color.DKGRAY);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) { return true; }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                onDrag(e2.getX(), e2.getY(), dx, dy);
                return true;
            }
        });
    }

    public T getData() { return mData; }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    /** Re-reads the data after its entries changed. */
    public void notifyDataSetChanged() {
        if (mData != null) mData.calcMinMax();
        invalidate();
    }

    public Legend getLegend() { return mLegend; }
    public Description getDescription() { return mDescription; }
    public void setDescription(Description d) { mDescription = d; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    /** Extra room in dp around the chart. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left;
        mExtraTop = top;
        mExtraRight = right;
        mExtraBottom = bottom;
    }

    public boolean isTouchEnabled() { return mTouchEnabled; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setNoDataText(String text) { mNoDataText = text; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }

    protected float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) return false;
        mGestures.onTouchEvent(event);
        return true;
    }

    private void tap(float px, float py) {
        int[] p = pick(px, py);
        Entry e = p == null ? null : mData.getDataSets().get(p[0]).getEntryForIndex(p[1]);
        if (e == null || (mHighlight != null && mHighlight.getDataSetIndex() == p[0] && mHighlight.getX() == e.getX())) {
            mHighlight = null;
            if (mSelectionListener != null) mSelectionListener.onNothingSelected();
        } else {
            mHighlight = new Highlight(e.getX(), p[0]);
            if (mSelectionListener != null) mSelectionListener.onValueSelected(e, mHighlight);
        }
        invalidate();
    }

    protected boolean isHighlighted(int dataSetIndex, Entry e) {
        return mHighlight != null && mHighlight.getDataSetIndex() == dataSetIndex && mHighlight.getX() == e.getX();
    }

    /** {data set index, entry index} of the entry at a touch point, or null. */
    protected abstract int[] pick(float px, float py);

    protected void onDrag(float x, float y, float dx, float dy) {}

    /** Draws the data inside the given rectangle. */
    protected abstract void drawChart(Canvas c, float left, float top, float right, float bottom);

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setTextSize(dp(12));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            if (mNoDataText != null) c.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        float legendH = legendLabels().isEmpty() ? 0 : mTextPaint.getFontSpacing() + dp(4);
        Legend.LegendVerticalAlignment va = mLegend.getVerticalAlignment();
        drawChart(c, getPaddingLeft() + dp(mExtraLeft + 5),
                getPaddingTop() + dp(mExtraTop + 5) + (va == Legend.LegendVerticalAlignment.TOP ? legendH : 0),
                getWidth() - getPaddingRight() - dp(mExtraRight + 5),
                getHeight() - getPaddingBottom() - dp(mExtraBottom + 5) - (va == Legend.LegendVerticalAlignment.BOTTOM ? legendH : 0));
        if (legendH > 0) drawLegend(c, legendH);
        if (mDescription.isEnabled() && mDescription.getText() != null && !mDescription.getText().isEmpty()) {
            mTextPaint.setTextSize(dp(mDescription.getTextSize()));
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            c.drawText(mDescription.getText(), mViewPortHandler.contentRight(), mViewPortHandler.contentBottom() - dp(4), mTextPaint);
        }
    }

    private List<IDataSet> legendLabels() {
        List<IDataSet> sets = new java.util.ArrayList<>();
        if (mLegend.isEnabled()) for (IDataSet s : mData.getDataSets()) if (s.getLabel() != null && !s.getLabel().isEmpty()) sets.add(s);
        return sets;
    }

    private void drawLegend(Canvas c, float height) {
        List<IDataSet> sets = legendLabels();
        float box = dp(8), width = 0;
        for (IDataSet s : sets) width += box + dp(4) + mTextPaint.measureText(s.getLabel()) + dp(12);
        Legend.LegendHorizontalAlignment ha = mLegend.getHorizontalAlignment();
        float x = ha == Legend.LegendHorizontalAlignment.LEFT ? getPaddingLeft() + dp(5)
                : ha == Legend.LegendHorizontalAlignment.RIGHT ? getWidth() - getPaddingRight() - dp(5) - width
                : (getWidth() - width) / 2f;
        Legend.LegendVerticalAlignment va = mLegend.getVerticalAlignment();
        float top = va == Legend.LegendVerticalAlignment.TOP ? getPaddingTop() + dp(2)
                : va == Legend.LegendVerticalAlignment.BOTTOM ? getHeight() - getPaddingBottom() - height
                : (getHeight() - height) / 2f;
        float baseline = top + (height - mTextPaint.getFontSpacing()) / 2f - mTextPaint.ascent();
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (IDataSet s : sets) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(s.getColor());
            c.drawRect(x, baseline - box, x + box, baseline, mPaint);
            x += box + dp(4);
            c.drawText(s.getLabel(), x, baseline, mTextPaint);
            x += mTextPaint.measureText(s.getLabel()) + dp(12);
        }
    }
}
