/*
 * Draws a week row's cells like SimpleMonthView, but places each cell by x alone, since the row
 * spans the view's height. It also has no other-month paint.
 */
package com.galrovex.fitness.calendar

import android.content.Context
import android.graphics.Canvas
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.WeekView

/** Week row cell, drawn like SimpleMonthView: number, selection circle, workout dot. */
class SimpleWeekView(context: Context) : WeekView(context) {

    override fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean): Boolean {
        canvas.drawCircle(x + mItemWidth / 2f, mItemHeight / 2f, mItemHeight * 0.4f, mSelectedPaint)
        // false keeps the workout dot off the selected day.
        return false
    }

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int) {
        canvas.drawCircle(x + mItemWidth / 2f, mItemHeight * 0.85f, mItemHeight * 0.06f, mSchemePaint)
    }

    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean, isSelected: Boolean) {
        // Selection beats today, and every other day uses the current-month paint.
        val paint = when {
            isSelected -> mSelectTextPaint
            calendar.isCurrentDay -> mCurDayTextPaint
            else -> mCurMonthTextPaint
        }
        canvas.drawText(calendar.day.toString(), x + mItemWidth / 2f, mTextBaseLine, paint)
    }
}
