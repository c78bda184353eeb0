// Stand-in for CalendarView's CalendarView: a weekday bar over a month grid (when a MonthView class
// is set) or a one-week row (WeekView class only); scheme dates are marked, a tap selects a day,
// a horizontal fling pages by month or week.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends LinearLayout {
    public interface OnCalendarSelectListener {
        /**
         * The stub keeps no date range, so this is never called. The library calls it for a tapped
         * day outside its set range.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    final Map<String, Calendar> mSchemes = new HashMap<>();
    Calendar mSelected = Calendar.of(java.util.Calendar.getInstance());
    private final java.util.Calendar mShown = java.util.Calendar.getInstance();
    private Class<?> mMonthClass, mWeekClass;
    private BaseView mView;
    private OnCalendarSelectListener mSelectListener;
    private OnMonthChangeListener mMonthListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        for (int i = java.util.Calendar.SUNDAY; i <= java.util.Calendar.SATURDAY; i++) {
            TextView t = new TextView(context);
            t.setText(names[i]);
            t.setGravity(Gravity.CENTER);
            bar.addView(t, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) { mSelectListener = listener; }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) { mMonthListener = listener; }

    public void setMonthView(Class<?> cls) {
        mMonthClass = cls;
        useView();
    }

    public void setWeekView(Class<?> cls) {
        mWeekClass = cls;
        useView();
    }

    private void useView() {
        Class<?> cls = mMonthClass != null ? mMonthClass : mWeekClass;
        if (mView == null || mView.getClass() != cls) {
            if (mView != null) removeView(mView);
            try {
                mView = (BaseView) cls.getConstructor(Context.class).newInstance(getContext());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(cls + " needs a public (Context) constructor", e);
            }
            mView.mDelegate = this;
            addView(mView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    public int getCurDay() { return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH); }

    public Calendar getSelectedCalendar() { return mSelected; }

    public void scrollToCurrent() { select(day(java.util.Calendar.getInstance()), false); }

    /**
     * smoothScroll is ignored here and the view jumps to the date. The library animates the move
     * when smoothScroll is true.
     */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        select(day(c), false);
    }

    public void setSchemeDate(Map<String, Calendar> dates) {
        mSchemes.clear();
        mSchemes.putAll(dates);
        refresh();
    }

    public void addSchemeDate(Calendar calendar) {
        mSchemes.put(calendar.toString(), calendar);
        refresh();
    }

    public void clearSchemeDate() {
        mSchemes.clear();
        refresh();
    }

    void onDayClick(Calendar calendar) { select(calendar, true); }

    void page(int step) {
        java.util.Calendar next = (java.util.Calendar) mShown.clone();
        next.add(mView instanceof MonthView ? java.util.Calendar.MONTH : java.util.Calendar.WEEK_OF_YEAR, step);
        show(next);
    }

    private void select(Calendar calendar, boolean isClick) {
        mSelected = calendar;
        show(calendar.toJava());
        if (mSelectListener != null) mSelectListener.onCalendarSelect(calendar, isClick);
    }

    private void show(java.util.Calendar date) {
        int oldYear = mShown.get(java.util.Calendar.YEAR), oldMonth = mShown.get(java.util.Calendar.MONTH);
        mShown.setTimeInMillis(date.getTimeInMillis());
        refresh();
        int year = mShown.get(java.util.Calendar.YEAR), month = mShown.get(java.util.Calendar.MONTH);
        if ((year != oldYear || month != oldMonth) && mMonthListener != null) mMonthListener.onMonthChange(year, month + 1);
    }

    /** The day with its scheme marks and whether it lies in the shown month. */
    private Calendar day(java.util.Calendar c) {
        Calendar d = Calendar.of(c);
        Calendar scheme = mSchemes.get(d.toString());
        if (scheme != null) d.setSchemes(scheme.getSchemes());
        d.setCurrentMonth(!(mView instanceof MonthView) || c.get(java.util.Calendar.MONTH) == mShown.get(java.util.Calendar.MONTH));
        return d;
    }

    private void refresh() {
        if (mView == null) return;
        java.util.Calendar c = (java.util.Calendar) mShown.clone();
        int count = 7;
        if (mView instanceof MonthView) {
            c.set(java.util.Calendar.DAY_OF_MONTH, 1);
            int lead = c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
            count = (lead + c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
        }
        c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        List<Calendar> items = new ArrayList<>();
        for (int i = 0; i < count; i++, c.add(java.util.Calendar.DAY_OF_MONTH, 1)) items.add(day(c));
        mView.setItems(items);
    }
}
