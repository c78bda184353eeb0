/*
 * Draws each day of a week row as its number over a circle whose radius is 0.4 of the row height.
 * The circle is light red for workout days and uses the selected paint for the selected day.
 */
package com.galrovex.fitness.calendar

import android.content.Context
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import com.galrovex.fitness.R
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.WeekView

/** Week row of the weekly report: workout days get a light-red disc, the selected day a filled circle. */
class ReportWeekView(context: Context) : WeekView(context) {

    init {
        mSchemePaint.color = ContextCompat.getColor(context, R.color.colorLightRed)
    }

    override fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean): Boolean {
        canvas.drawCircle(x + mItemWidth / 2f, mItemHeight / 2f, mItemHeight * 0.4f, mSelectedPaint)
        // Returning false makes the library skip onDrawScheme for the selected day, so that day
        // shows only the selection circle.
        return false
    }

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int) {
        canvas.drawCircle(x + mItemWidth / 2f, mItemHeight / 2f, mItemHeight * 0.4f, mSchemePaint)
    }

    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean, isSelected: Boolean) {
        canvas.drawText(calendar.day.toString(), x + mItemWidth / 2f, mTextBaseLine, if (isSelected) mSelectTextPaint else mCurMonthTextPaint)
    }
}
