// Stand-in for MPAndroidChart's XAxisRenderer: draws the x labels of the visible window through the
// axis formatter; subclasses may override drawLabel.
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint.setColor(Color.DKGRAY);
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        mGridPaint.setColor(Color.LTGRAY);
    }

    /** The axis positions of the visible window: one per step between the content's left and right edges. */
    private float[] positions() {
        float low = mTrans.valueX(mViewPortHandler.contentLeft());
        float high = mTrans.valueX(mViewPortHandler.contentRight());
        float step = mXAxis.labelStep(high - low);
        double first = Math.ceil(low / step) * step;
        int n = Math.max(0, (int) Math.floor((high - first) / step + 1e-4) + 1);
        float[] out = new float[n];
        for (int i = 0; i < n; i++) out[i] = (float) (first + i * step);
        return out;
    }

    /** Draws the vertical grid lines and the axis line. */
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled()) return;
        mGridPaint.setStrokeWidth(Resources.getSystem().getDisplayMetrics().density / 2f);
        if (mXAxis.isDrawGridLinesEnabled()) {
            for (float v : positions()) {
                float x = mTrans.pixelX(v);
                c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(), mGridPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? mViewPortHandler.contentBottom() : mViewPortHandler.contentTop();
            c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mGridPaint);
        }
    }

    /** Draws one label per position, formatted by the axis formatter, next to the content. */
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled()) return;
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize() * Resources.getSystem().getDisplayMetrics().density);
        float lineHeight = mAxisLabelPaint.getFontSpacing();
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                ? mViewPortHandler.contentBottom() + lineHeight / 3f
                : mViewPortHandler.contentTop() - lineHeight * 4f / 3f;
        for (float v : positions()) {
            drawLabel(c, mXAxis.getValueFormatter().getFormattedValue(v, mXAxis), mTrans.pixelX(v), y);
        }
    }

    /** Draws a label centred on x with its top at y. */
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y) {
        c.drawText(formattedLabel, x, y - mAxisLabelPaint.ascent(), mAxisLabelPaint);
    }
}
