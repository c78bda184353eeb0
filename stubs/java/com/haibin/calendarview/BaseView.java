// Stand-in for CalendarView's BaseView: lays the days out 7 to a row, draws each through the
// MonthView/WeekView hooks, reports taps and horizontal flings to the CalendarView.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {
    CalendarView mDelegate;
    private List<Calendar> mItems = new ArrayList<>();
    protected int mItemWidth, mItemHeight;
    protected float mTextBaseLine;
    protected final Paint mCurMonthTextPaint = paint(0xFF212121), mOtherMonthTextPaint = paint(0xFFBDBDBD),
            mCurDayTextPaint = paint(0xFFE53935), mSelectTextPaint = paint(Color.WHITE),
            mSchemePaint = paint(0xFFE53935), mSelectedPaint = paint(0xFFE53935);
    private final GestureDetector mGestures;

    public BaseView(Context context) {
        super(context);
        mItemHeight = (int) (48 * getResources().getDisplayMetrics().density);
        float textSize = 15 * getResources().getDisplayMetrics().scaledDensity;
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint, mSelectTextPaint}) {
            p.setTextSize(textSize);
            p.setTextAlign(Paint.Align.CENTER);
        }
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2;
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) { return true; }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int col = Math.min(6, (int) (e.getX() / Math.max(1, mItemWidth))), i = (int) (e.getY() / mItemHeight) * 7 + col;
                if (i >= 0 && i < mItems.size()) mDelegate.onDayClick(mItems.get(i));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // In the library, months and weeks sit in ViewPagers and a swipe scrolls between
                // them. Here only a mostly horizontal fling pages, and it does so with no scroll.
                if (Math.abs(vx) <= Math.abs(vy)) return false;
                mDelegate.page(vx < 0 ? 1 : -1);
                return true;
            }
        });
    }

    private static Paint paint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        return p;
    }

    void setItems(List<Calendar> items) {
        mItems = items;
        requestLayout();
        invalidate();
    }

    abstract void drawDay(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), (mItems.size() + 6) / 7 * mItemHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) { mItemWidth = w / 7; }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mItems.size(); i++) {
            Calendar c = mItems.get(i);
            drawDay(canvas, c, i % 7 * mItemWidth, i / 7 * mItemHeight, mDelegate.mSchemes.containsKey(c.toString()), c.equals(mDelegate.mSelected));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { return mGestures.onTouchEvent(event); }
}
