// Stand-in for MPAndroidChart's PieChart: slices sized by value, in the data set's colours, with
// value and label text; drag rotates it when rotation is on, a tap pulls a slice out.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends Chart<PieData> {
    private boolean mRotationEnabled = true, mDrawHole = true;
    private float mRotationAngle = 270f, mCenterX, mCenterY, mRadius;

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public boolean isRotationEnabled() { return mRotationEnabled; }
    public void setRotationEnabled(boolean enabled) { mRotationEnabled = enabled; }
    public boolean isDrawHoleEnabled() { return mDrawHole; }
    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }

    private PieDataSet set() { return mData.getDataSets().get(0); }

    private float total() {
        float t = 0;
        for (int i = 0; i < set().getEntryCount(); i++) t += Math.abs(set().getEntryForIndex(i).getValue());
        return t;
    }

    @Override
    protected void drawChart(Canvas c, float left, float top, float right, float bottom) {
        mViewPortHandler.setContent(left, top, right, bottom);
        mCenterX = (left + right) / 2f;
        mCenterY = (top + bottom) / 2f;
        mRadius = Math.max(1f, Math.min(right - left, bottom - top) / 2f - dp(6));
        PieDataSet set = set();
        float total = total(), angle = mRotationAngle;
        mPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                PieEntry e = set.getEntryForIndex(i);
                float sweep = total == 0 ? 0 : 360f * Math.abs(e.getValue()) / total;
                double mid = Math.toRadians(angle + sweep / 2f);
                // A selected slice moves out by 6 dp here, while the library's PieDataSet defaults
                // to an 18 dp selection shift.
                float shift = isHighlighted(0, e) ? dp(6) : 0;
                float cx = mCenterX + (float) Math.cos(mid) * shift, cy = mCenterY + (float) Math.sin(mid) * shift;
                if (pass == 0) {
                    mPaint.setColor(set.getColor(i));
                    c.drawArc(new RectF(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius), angle, sweep, true, mPaint);
                    if (set.getSliceSpace() > 0) {
                        mPaint.setColor(Color.WHITE);
                        mPaint.setStrokeWidth(dp(set.getSliceSpace()));
                        double a = Math.toRadians(angle);
                        c.drawLine(mCenterX, mCenterY, mCenterX + (float) Math.cos(a) * (mRadius + dp(6)), mCenterY + (float) Math.sin(a) * (mRadius + dp(6)), mPaint);
                    }
                } else if (set.isDrawValuesEnabled() && sweep > 0) {
                    float r = mRadius * (mDrawHole ? 0.75f : 0.6f);
                    float tx = cx + (float) Math.cos(mid) * r, ty = cy + (float) Math.sin(mid) * r;
                    c.drawText(set.getValueFormatter().getFormattedValue(e.getValue(), e, 0, mViewPortHandler), tx, ty, mTextPaint);
                    if (e.getLabel() != null) c.drawText(e.getLabel(), tx, ty + mTextPaint.getFontSpacing(), mTextPaint);
                }
                angle += sweep;
            }
            // Only the white hole is drawn, while the library's PieChart by default also draws a
            // semi-transparent circle at 55% of the radius around the hole.
            if (pass == 0 && mDrawHole) {
                mPaint.setColor(Color.WHITE);
                c.drawCircle(mCenterX, mCenterY, mRadius * 0.5f, mPaint);
            }
        }
    }

    @Override
    protected int[] pick(float px, float py) {
        double dist = Math.hypot(px - mCenterX, py - mCenterY);
        if (!set().isHighlightEnabled() || dist > mRadius || (mDrawHole && dist < mRadius * 0.5f)) return null;
        float a = (float) Math.toDegrees(Math.atan2(py - mCenterY, px - mCenterX));
        a = ((a - mRotationAngle) % 360f + 360f) % 360f;
        float total = total(), start = 0;
        for (int i = 0; i < set().getEntryCount(); i++) {
            start += total == 0 ? 0 : 360f * Math.abs(set().getEntryForIndex(i).getValue()) / total;
            if (a < start) return new int[]{0, i};
        }
        return null;
    }

    @Override
    protected void onDrag(float x, float y, float dx, float dy) {
        if (!mRotationEnabled) return;
        double before = Math.atan2(y + dy - mCenterY, x + dx - mCenterX), now = Math.atan2(y - mCenterY, x - mCenterX);
        // Rotation stops when the finger lifts, whereas the library's PieChart by default keeps
        // turning after a fling and slows down.
        mRotationAngle = (mRotationAngle + (float) Math.toDegrees(now - before)) % 360f;
        invalidate();
    }
}
