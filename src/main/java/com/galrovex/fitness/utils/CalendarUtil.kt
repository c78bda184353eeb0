package com.galrovex.fitness.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object CalendarUtil {

    val format_yyyyMMdd = SimpleDateFormat("yyyyMMdd")
    val format_yyyyMM = SimpleDateFormat("yyyyMM")
    val format_MMM_yyyy = SimpleDateFormat("MMM yyyy")
    val monthTitles = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec")

    /**
     * Returns the current week's start and end as yyyyMMdd strings. The table's weeks run Monday
     * to Sunday, and its week n starts on the Monday of Sunday-first week n. So the week is read
     * on this week's Saturday (the day before, for a Sunday): that Saturday's Sunday-first week
     * holds the Monday, and its year is the table to look in, also when the week spans New Year.
     */
    fun thisWeekRange(): List<String> {
        var cal = Calendar.getInstance()
        cal.firstDayOfWeek = Calendar.SUNDAY
        cal.minimalDaysInFirstWeek = 1
        cal.time = Date()
        val weekDay = cal.get(Calendar.DAY_OF_WEEK)
        if (weekDay == Calendar.SUNDAY) {
            cal.add(Calendar.DATE, -1)
        } else {
            cal.add(Calendar.DATE, Calendar.SATURDAY - weekDay)
        }
        val thisYear = cal.get(Calendar.YEAR)
        val thisWeek = cal.get(Calendar.WEEK_OF_YEAR)
        val allWeeks = getAllWeekDate(listOf(thisYear.toString()))
        val thisWeekRange = allWeeks[0][thisWeek - 1]

        return listOf(format_yyyyMMdd.format(thisWeekRange[0]), format_yyyyMMdd.format(thisWeekRange[1]))
    }

    /**
     * For each year, index i-1 holds [start, end] of week i, for i from 1 to the year's last
     * Sunday-first week (52, or 53 when Dec 31 is a Saturday), whatever the device's week rules.
     */
    fun getAllWeekDate(years: List<String>): List<List<List<Date>>> {

        val allWeeks = arrayListOf<List<List<Date>>>()

        for (year in years) {
            val firstDate = format_yyyyMMdd.parse(year + "0101")
            val calendar = Calendar.getInstance()
            calendar.firstDayOfWeek = Calendar.SUNDAY
            calendar.minimalDaysInFirstWeek = 1
            calendar.time = firstDate
            val weekDay = calendar.get(Calendar.DAY_OF_WEEK)
            val firstWeek = calendar.get(Calendar.WEEK_OF_YEAR)

            // Example: Jan 1 is a Wednesday (weekDay 4). The start moves -2 days to Monday, plus 1
            // ms. The end moves +5 days, less 1 ms, to the end of Sunday.
            val firstWeekStart = Date(firstDate.time + (2 - weekDay) * 24 * 60 * 60 * 1000 + 1)
            val firstWeekEnd = Date(firstDate.time + (9 - weekDay) * 24 * 60 * 60 * 1000 - 1)

            val weeks = arrayListOf<List<Date>>()

            for (i in 1..calendar.getActualMaximum(Calendar.WEEK_OF_YEAR)) {
                calendar.time = firstWeekStart
                val dayOfMonth = calendar.get(Calendar.DATE)
                // Calendar is lenient here, so a day past the month's end rolls into the following
                // month.
                calendar.set(Calendar.DATE, dayOfMonth + (i - firstWeek) * 7)
                val from = calendar.time
                calendar.time = firstWeekEnd
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + (i - firstWeek) * 7)
                val to = calendar.time
                weeks.add(arrayListOf(from, to))
            }

            allWeeks.add(weeks)
        }

        return allWeeks
    }
}
