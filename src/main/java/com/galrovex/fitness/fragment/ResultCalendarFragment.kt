/*
 * Shows a month calendar that marks the days having workout data and opens SomeDayActivity for a
 * day the user picks. Each time the fragment resumes, the marks are cleared and a
 * DateAndMuscleTask runs on the thread pool. Its callback turns each returned day key into a
 * marked Calendar cell. The calendar listeners and the day label set up in initCalendar share the
 * bScrollToCur flag, and onStop cancels whichever task was last started.
 */
package com.galrovex.fitness.fragment

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.SomeDayActivity
import com.galrovex.fitness.calendar.SimpleMonthView
import com.galrovex.fitness.calendar.SimpleWeekView
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.DateAndMuscleTask
import com.galrovex.fitness.utils.CalendarUtil
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class ResultCalendarFragment : BaseFragment() {
    companion object {
        fun instance(): ResultCalendarFragment {
            return ResultCalendarFragment()
        }
    }

    /**
     * Formats the month-and-year title shown in calendar_month_tv, both at start-up and on every
     * month change.
     */
    private val formatMY = SimpleDateFormat("MMM, yyyy")
    /**
     * Set only by a tap on the day label, so the one selection event caused by scrollToCurrent can
     * be told apart from a real pick.
     */
    private var bScrollToCur = false
    /**
     * Holds the last started load so onStop can cancel it; each resume replaces it with a new
     * task.
     */
    private var groupTask: DateAndMuscleTask? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_result_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initCalendar()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the marks are rebuilt each time the fragment comes back to the
        // foreground.
        updateWorkoutDays()
    }

    override fun onStop() {
        groupTask!!.cancel(true)
        super.onStop()
    }



    private fun initCalendar() {
        requireView().findViewById<TextView>(R.id.calendar_month_tv).text = formatMY.format(Date())
        requireView().findViewById<CalendarView>(R.id.calendar_view).setOnCalendarSelectListener(
            object : CalendarView.OnCalendarSelectListener {
                override fun onCalendarOutOfRange(calendar: Calendar) {

                }

                override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                    // Swallows exactly one event, then clears the flag, so the next real selection
                    // opens SomeDayActivity again.
                    if (bScrollToCur) {
                        //处理非滚动切换日期时的特殊情况
                        bScrollToCur = false
                        return
                    }
                    // The calendar's string form is what SomeDayActivity receives under the "date"
                    // extra.
                    val data = calendar.toString()
                    toSomedayLog(data)
                }

            })
        requireView().findViewById<CalendarView>(R.id.calendar_view).setOnMonthChangeListener(
            object:
            CalendarView.OnMonthChangeListener {
                override fun onMonthChange(year: Int, month: Int) {
                    try {
                        val date = CalendarUtil.format_yyyyMM.parse("$year$month")
                        requireView().findViewById<TextView>(R.id.calendar_month_tv).text = formatMY.format(date)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                }

            })
        requireView().findViewById<CalendarView>(R.id.calendar_view).setMonthView(SimpleMonthView::class.java)
        requireView().findViewById<CalendarView>(R.id.calendar_view).setWeekView(SimpleWeekView::class.java)
        // Starts the day label with today's day number; tapping it jumps back to today without
        // opening a day log.
        requireView().findViewById<TextView>(R.id.calendar_day_tv).text = requireView().findViewById<CalendarView>(R.id.calendar_view).curDay.toString()
        requireView().findViewById<TextView>(R.id.calendar_day_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                bScrollToCur = true
                requireView().findViewById<CalendarView>(R.id.calendar_view).scrollToCurrent()
            }
        })
    }

    private fun toSomedayLog(date: String?) {
        val intent = Intent(context, SomeDayActivity::class.java)
        intent.putExtra("date", date)
        startActivity(intent)
    }

    private fun updateWorkoutDays() {
        // Clears first, so when a load returns null or no days, the calendar stays free of stale
        // marks.
        requireView().findViewById<CalendarView>(R.id.calendar_view).clearSchemeDate()
        groupTask= DateAndMuscleTask(context!!)
        groupTask!!.setTaskCallback(object : DataAsyncTask.Callback<HashMap<String, List<String>>> {
            override fun onDataTaskStart() {

            }

            override fun onDataTaskResult(t: HashMap<String, List<String>>?) {
                if(t==null) return
                val set = t.keys
                val days = set.sorted()
                val mapSchemeDates = HashMap<String, Calendar>()
                // Each key is read by fixed positions: "00010203" gives year 1, month 2 and day 3.
                // The key's list of strings is stored as the scheme object, and the cell is stored
                // under its own toString form.
                for (day in days) {
                    val scheme = Calendar()
                    scheme.year = day.substring(0, 4).toInt()
                    scheme.month = day.substring(4, 6).toInt()
                    scheme.day = day.substring(6, 8).toInt()
                    val data = Calendar.Scheme()
                    data.obj = t.get(day)
                    scheme.addScheme(data)
                    mapSchemeDates[scheme.toString()] = scheme
                }
                if(mapSchemeDates.size>0)requireView().findViewById<CalendarView>(R.id.calendar_view)
                    .setSchemeDate(mapSchemeDates)
            }

            override fun onDataTaskCancelled() {
            }
        })
        groupTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

    }


}
