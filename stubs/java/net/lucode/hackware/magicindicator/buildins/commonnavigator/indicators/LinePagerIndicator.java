// Stand-in for MagicIndicator's LinePagerIndicator: a rounded line under the current title that
// slides to the next one as the pager scrolls; MODE_NORMAL keeps a fixed width, MODE_MATCH_EDGE
// spans the title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

/**
 * Draws a rounded line at the bottom, blended between title mPosition and the next by mOffset:
 * 20dp wide and centred in MODE_NORMAL, otherwise spanning the title. Colours cycle by position,
 * and nothing is drawn before onPageScrolled.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_NORMAL = 2;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mLineHeight, mLineWidth;
    private int mMode = MODE_MATCH_EDGE;
    private int[] mColors = {Color.BLACK};
    private ViewGroup mTitles;
    private int mPosition;
    private float mOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mLineHeight = 3 * density;
        mLineWidth = 20 * density;
    }

    public int getMode() { return mMode; }

    public void setMode(int mode) { mMode = mode; }

    public void setColors(int... colors) { mColors = colors; }

    @Override
    public void onPageScrolled(ViewGroup titles, int position, float positionOffset) {
        mTitles = titles;
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    private float left(View title) {
        return mMode == MODE_NORMAL ? title.getLeft() + (title.getWidth() - mLineWidth) / 2 : title.getLeft();
    }

    private float right(View title) {
        return mMode == MODE_NORMAL ? left(title) + mLineWidth : title.getRight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTitles == null || mPosition >= mTitles.getChildCount()) return;
        View a = mTitles.getChildAt(mPosition), b = mTitles.getChildAt(Math.min(mPosition + 1, mTitles.getChildCount() - 1));
        mPaint.setColor(mColors[mPosition % mColors.length]);
        canvas.drawRoundRect(left(a) + (left(b) - left(a)) * mOffset, getHeight() - mLineHeight,
                right(a) + (right(b) - right(a)) * mOffset, getHeight(), mLineHeight / 2, mLineHeight / 2, mPaint);
    }
}
