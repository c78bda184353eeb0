/*
 * Adapts a weekly muscle-group report to a RecyclerView. Position 0 is a header with a week
 * calendar, a label naming the selected day's groups, three grouped bar charts comparing this week
 * (graphData1, red) with last week (graphData2, cyan), and a cardio summary row. Each later
 * position shows one exercise's totals from listData. updateChartDataAndRangeAndListData stores
 * all of this state and triggers a rebind, and every bind reads that state, so it must run before
 * the header is first bound: graphData1 and calendarData are lateinit, and thisWeek is read with
 * !!. Clicks open SomeDayActivity for the selected calendar day or ExerciseDetailActivity for a
 * row's exercise.
 */
package com.galrovex.fitness.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.ExerciseDetailActivity
import com.galrovex.fitness.activity.SomeDayActivity
import com.galrovex.fitness.calendar.ReportWeekView
import com.galrovex.fitness.task.MuscleGroupReportResult
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.utils.IntValueFormatter
import com.galrovex.fitness.utils.MuscleGroupWeeklyReport
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.StringValueFormatter
import com.galrovex.fitness.utils.TaskUtil
import com.galrovex.fitness.utils.UnitUtil

import java.text.SimpleDateFormat

/**
 * Adapter positions are shifted by one for the header, so exercise row p reads listData[p - 1];
 * `context` used throughout comes from BaseAdapter.
 */
class ReportAdapter(context: Context) : BaseAdapter<MuscleGroupWeeklyReport, RecyclerView.ViewHolder>(context) {
    // the first week is always data for this week
    private lateinit var graphData1: MuscleGroupReportResult
    /**
     * Null when there is no last-week data; every last-week bar and cardio value then falls back
     * to 0.
     */
    private var graphData2: MuscleGroupReportResult? = null
    /**
     * Both range lists hold yyyyMMdd strings, where index 0 is read as the range start and index 1
     * as the range end, so a non-empty list needs at least two entries.
     */
    private var thisWeek: List<String>? = null
    private var lastWeek: List<String>? = null
    private var listData: List<MuscleGroupWeeklyReport>? = null
    private var reportItemClickListener: OnReportItemClickListener<String>? = null
    /**
     * Maps a yyyyMMdd day key to the group names trained that day; prepareCalendar splits keys by
     * character position, so every key must be exactly in that form.
     */
    private lateinit var calendarData: HashMap<String,List<String>>
    /**
     * dayKeyFormat parses the yyyyMMdd range strings, and rangeLabelFormat formats them for the
     * legend labels.
     */
    private val dayKeyFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMdd")
    /**
     * Both formats use the default locale, so the month abbreviation in legend labels follows the
     * device language.
     */
    private val rangeLabelFormat: SimpleDateFormat = SimpleDateFormat("dd MMM yyyy")

    /**
     * Callback kept through setReportItemClickListener.
     */
    interface OnReportItemClickListener<T> {
        fun onDateClicked()
    }

    /**
     * The three chart blocks reuse the same title_tv and chart ids inside different container
     * layouts, so each lookup first finds its container and searches only inside it; the !! make a
     * missing view fail when the holder is created.
     */
    inner class ReportHeaderView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val calendarView: CalendarView = itemView.findViewById<CalendarView>(R.id.calendar_view)!!
        val groupLayout: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.group_layout)!!
        val groupTV: TextView = itemView.findViewById<TextView>(R.id.group_tv)!!
        val daysTitleTV: TextView = itemView.findViewById<RelativeLayout>(R.id.days_chart_layout)!!.findViewById<TextView>(R.id.title_tv)!!
        val daysChart: BarChart = itemView.findViewById<RelativeLayout>(R.id.days_chart_layout)!!.findViewById<BarChart>(R.id.chart)!!
        val setsTitleTV: TextView = itemView.findViewById<RelativeLayout>(R.id.sets_chart_layout)!!.findViewById<TextView>(R.id.title_tv)!!
        val setsChart: BarChart = itemView.findViewById<RelativeLayout>(R.id.sets_chart_layout)!!.findViewById<BarChart>(R.id.chart)!!
        val volumesTitleTV: TextView = itemView.findViewById<RelativeLayout>(R.id.volume_chart_layout)!!.findViewById<TextView>(R.id.title_tv)!!
        val volumesChart: BarChart = itemView.findViewById<RelativeLayout>(R.id.volume_chart_layout)!!.findViewById<BarChart>(R.id.chart)!!
        val cardioLayout: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.cardio_layout)!!
        /**
         * The fields ending in 1 show this week's cardio totals, and those ending in 2 show last
         * week's.
         */
        val cardioDurationTV1: TextView = itemView.findViewById<TextView>(R.id.cardio_duration_tv_1)!!
        val cardioDistanceTV1: TextView = itemView.findViewById<TextView>(R.id.cardio_distance_tv_1)!!
        val cardioDurationTV2: TextView = itemView.findViewById<TextView>(R.id.cardio_duration_tv_2)!!
        val cardioDistanceTV2: TextView = itemView.findViewById<TextView>(R.id.cardio_distance_tv_2)!!
    }

    inner class ReportExerciseInfoView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val exerciseNameTV: TextView = itemView.findViewById<TextView>(R.id.exercise_name_tv)!!
        val setsTV: TextView = itemView.findViewById<TextView>(R.id.sets_tv)!!
        val volumesTV: TextView = itemView.findViewById<TextView>(R.id.volumes_tv)!!
        var layout: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.cell_layout)!!
    }

    /**
     * The viewType values match getItemViewType: 0 is the header and any other value is an
     * exercise row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) { // header
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_report_bar_header, parent, false)
            ReportHeaderView(view)
        } else { // ReportExerciseInfoView
            val exerciseView = LayoutInflater.from(parent.context).inflate(R.layout.item_report_exercise_info, parent, false)
            ReportExerciseInfoView(exerciseView)
        }
    }

    /**
     * The header branch either fills the charts and returns, or falls through to the no-data
     * reset; the exercise branch binds one row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ReportHeaderView) {
            val headerView = holder
            // Runs on every header bind and reads thisWeek!![0] and [1], so thisWeek must already
            // be set with two entries.
            prepareCalendar(headerView.calendarView, headerView.groupTV)
            // preset group title
            thisWeek?.let {
                // Before the user picks a day, the label shows the groups for the first day of
                // this week.
                updateGroupLabel(it[0], headerView.groupTV)
            }
            // The click reads the calendar's current selection and builds a yyyyMMdd key with zero
            // padding, so month 3 and day 7 become "03" and "07".
            headerView.groupLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val calendar: com.haibin.calendarview.Calendar = headerView.calendarView.selectedCalendar
                    val dateStr = String.format("%d%02d%02d", calendar.year, calendar.month, calendar.day)
                    val intent = Intent(context, SomeDayActivity::class.java)
                    intent.putExtra("date", dateStr)
                    context.startActivity(intent)
                }
            })

            headerView.daysTitleTV.text = ResourceUtil.getString(context, "weekly_days_by_mg", "")
            headerView.setsTitleTV.text = ResourceUtil.getString(context, "weekly_sets_by_mg", "")
            // The volume title ends with the weight unit text, for example a title followed by " -
            // " and the unit.
            headerView.volumesTitleTV.text = ResourceUtil.getString(context, "weekly_volumes_by_mg", "") + " - " + UnitUtil.getWeightUnitText()
            // Charts are filled only when there is at least one exercise row; the return at the
            // end of this block skips the no-data reset below.
            listData?.let {
                if((listData?.size ?: 0) > 0) {
                    // Collects the union of both weeks' group keys by adding last week's groups
                    // into the set that graphData1.groups returns.
                    val keySet = graphData1.groups
                    keySet.addAll(graphData2?.groups ?: hashSetOf())
                    if (keySet.size > 0) {
                        val mgNames: MutableList<String> = ArrayList<String>()
                        val mgNamesWithoutCardio: MutableList<String> = ArrayList<String>()
                        // Sorting fixes each group's x index, and the entry loop below sorts the
                        // same set, so names and bars line up; for example {Legs, Back, Cardio}
                        // sorts to Back (0), Cardio (1), Legs (2). Display names are looked up by
                        // the lowercased key, falling back to the raw key.
                        keySet.sorted().forEach {
                            mgNames.add(ResourceUtil.getString(context, it.toLowerCase(), it)!!)
                            // Cardio has no weight volume, so it is left out of the volume chart's
                            // labels.
                            if (it.toLowerCase() != "cardio") {
                                mgNamesWithoutCardio.add(ResourceUtil.getString(context, it.toLowerCase(), it)!!)
                            }
                        }

                        val days1Entries: MutableList<BarEntry> = ArrayList<BarEntry>()
                        val days2Entries: MutableList<BarEntry> = ArrayList<BarEntry>()
                        val sets1Entries: MutableList<BarEntry> = ArrayList<BarEntry>()
                        val sets2Entries: MutableList<BarEntry> = ArrayList<BarEntry>()
                        val volume1Entries: MutableList<BarEntry> = ArrayList<BarEntry>()
                        val volumes2Entries: MutableList<BarEntry> = ArrayList<BarEntry>()
                        // idx advances for every group, cardio included, so the days and sets
                        // entries have one bar per sorted group.
                        var idx = 0
                        keySet.sorted().forEach {
                            // The days value is the size of the group's collection in days, so a
                            // group trained on three days gives 3, and a missing group gives 0.
                            days1Entries.add(BarEntry(idx.toFloat(), (graphData1.days.get(it)?.size ?: 0).toFloat()))
                            days2Entries.add(BarEntry(idx.toFloat(), (graphData2?.days?.get(it)?.size ?: 0).toFloat()))
                            sets1Entries.add(BarEntry(idx.toFloat(), (graphData1.setsDic.get(it)?.toFloat() ?: 0f)))
                            sets2Entries.add(BarEntry(idx.toFloat(), (graphData2?.setsDic?.get(it)?.toFloat() ?: 0f)))
                            // Only non-cardio groups get volume bars.
                            if (it.toLowerCase() != "cardio") {
                                volume1Entries.add(BarEntry(idx.toFloat(), (graphData1.volumeDic.get(it) ?: 0f)))
                                volumes2Entries.add(BarEntry(idx.toFloat(), (graphData2?.volumeDic?.get(it) ?: 0f)))
                            }
                            idx++
                        }

                        // Builds a legend label such as "start ~ end", with both ends parsed from
                        // yyyyMMdd and written as "dd MMM yyyy"; an empty range gives an empty
                        // label.
                        val thisLabel = if (thisWeek != null && thisWeek!!.isNotEmpty()) {
                            val date0 = dayKeyFormat.parse(thisWeek!![0])
                            val date1 = dayKeyFormat.parse(thisWeek!![1])
                            "" + rangeLabelFormat.format(date0) + " ~ " + rangeLabelFormat.format(date1)
                        } else {
                            ""
                        }

                        val lastLabel = if (lastWeek != null && lastWeek!!.isNotEmpty()) {
                            val date0 = dayKeyFormat.parse(lastWeek!![0])
                            val date1 = dayKeyFormat.parse(lastWeek!![1])
                            "" + rangeLabelFormat.format(date0) + " ~ " + rangeLabelFormat.format(date1)
                        } else {
                            ""
                        }

                        // The days and sets charts share the labels and the full group names,
                        // while the volume chart gets the names without cardio.
                        this.prepareBarChart(headerView.daysChart, days1Entries, days2Entries, thisLabel, lastLabel, mgNames)
                        this.prepareBarChart(headerView.setsChart, sets1Entries, sets2Entries, thisLabel, lastLabel, mgNames)
                        this.prepareBarChart(headerView.volumesChart, volume1Entries, volumes2Entries,
                                thisLabel, lastLabel, mgNamesWithoutCardio)
                        // The cardio row is shown only when this week has a duration or a
                        // distance. Last week's values are written only inside the same checks,
                        // and a pair this week lacks is cleared, with 0 for a missing last week.
                        if (graphData1.duration != 0f || graphData1.distance != 0f) {
                            headerView.cardioLayout.visibility = View.VISIBLE
                            if (graphData1 .duration != 0f) {
                                // "%.1f" keeps one decimal, so 12.34 minutes shows as "12.3"
                                // before the "min" text.
                                val totalDuration = String.format("%.1f", graphData1.duration)
                                val durationStr = String.format("%s %s", totalDuration, ResourceUtil.getString(context, "min", "min")!!)
                                // The number part is shown larger and black, and the unit part is
                                // shown smaller and dark gray.
                                headerView.cardioDurationTV1.text = handleSpannableString(totalDuration, durationStr)

                                // Without last-week data this reads "0.0".
                                val totalDuration2 = String.format("%.1f", graphData2?.duration ?: 0f)
                                val durationStr2 = String.format("%s %s", totalDuration2, ResourceUtil.getString(context, "min", "min")!!)
                                headerView.cardioDurationTV2.text = handleSpannableString(totalDuration2, durationStr2)
                            } else {
                                headerView.cardioDurationTV1.text = ""
                                headerView.cardioDurationTV2.text = ""
                            }
                            if (graphData1.distance != 0f) {
                                val totalDistance = String.format("%.1f", graphData1.distance)
                                // The distance unit is the literal "m" and is not looked up from
                                // resources.
                                val distanceStr = String.format("%s m", totalDistance)
                                headerView.cardioDistanceTV1.text = handleSpannableString(totalDistance, distanceStr)

                                val totalDistance2 = String.format("%.1f", graphData2?.distance ?: 0f)
                                val distanceStr2 = String.format("%s m", totalDistance2)
                                headerView.cardioDistanceTV2.text = handleSpannableString(totalDistance2, distanceStr2)
                            } else {
                                headerView.cardioDistanceTV1.text = ""
                                headerView.cardioDistanceTV2.text = ""
                            }
                        } else {
                            headerView.cardioLayout.visibility = View.GONE
                        }
                    }
                    return
                }
            }
            // With data set to null each chart shows its no-data text, and the cardio row is
            // hidden, so no values from an earlier bind remain visible.
            headerView.daysChart.setNoDataText(ResourceUtil.getString(context, "no_workout_this_week", ""))
            headerView.setsChart.setNoDataText(ResourceUtil.getString(context, "no_workout_this_week", ""))
            headerView.volumesChart.setNoDataText(ResourceUtil.getString(context, "no_workout_this_week", ""))
            headerView.daysChart.data = null
            headerView.setsChart.data = null
            headerView.volumesChart.data = null
            headerView.cardioLayout.visibility = View.GONE
        }

        // Exercise rows map adapter position p to listData[p - 1] because position 0 is the
        // header.
        if (holder is ReportExerciseInfoView) {
            listData?.let {
                // Guards against a position past the end of the list.
                if ((position-1) < it.size) {
                    val info = it[position - 1].exerciseStat
                    info?.let {stat ->
                        val exerciseInfoView = holder
                        exerciseInfoView.exerciseNameTV.text = stat.ename
                        // Cardio rows reuse the two columns: the sets column shows duration in
                        // minutes, and the volumes column shows distance, left blank when the
                        // distance is 0 or less.
                        if (stat.isCardio) {
                            val totalDurationStr = String.format("%.1f", stat.duration)
                            val durationStr = "" + totalDurationStr + " " + ResourceUtil.getString(context, "min", "min")
                            exerciseInfoView.setsTV.text = handleSpannableString(totalDurationStr, durationStr)
                            exerciseInfoView.volumesTV.text = if (stat.distance > 0f) {
                                val totalDistanceStr = String.format("%.1f", stat.distance)
                                val distanceStr = totalDistanceStr + " m"
                                handleSpannableString(totalDistanceStr, distanceStr)
                            } else {
                                ""
                            }
                        } else {
                            // Strength rows show the total set count and total weight, with the
                            // weight formatted to one decimal and followed by the weight unit.
                            val setsStr = String.format("%d", stat.totalSets)
                            val setsTotalStr = setsStr + " " + ResourceUtil.getString(context, "sets", "Sets")
                            exerciseInfoView.setsTV.text = handleSpannableString(setsStr, setsTotalStr)

                            val totalWeightStr = String.format("%.1f", stat.totalWeight)
                            val weightTotalStr = totalWeightStr + " " + UnitUtil.getWeightUnitText()
                            exerciseInfoView.volumesTV.text = handleSpannableString(totalWeightStr, weightTotalStr)
                        }

                        // The click does nothing unless both eid and eType are non-null and
                        // TaskUtil.findExercise finds a match; both values are passed as strings.
                        exerciseInfoView.layout.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (stat.eid != null && stat.eType != null) {
                                    TaskUtil.findExercise(stat.eid.toString(), stat.eType.toString())?.let{ exercise ->
                                        val intent = Intent(context, ExerciseDetailActivity::class.java)
                                        intent.putExtra("exercise", exercise)
                                        context.startActivity(intent)
                                    }
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * str1 must be a prefix of str2, because its length splits the spans. The whole text is bold,
     * the first str1.length characters are 17sp and black, and the rest is 14sp and dark gray. For
     * example, str1 "3" and str2 "3 Sets" style "3" as range [0,1) and " Sets" as range [1,6).
     */
    private fun handleSpannableString(str1: String, str2: String): SpannableString {
        val span = SpannableString(str2)
        span.setSpan(StyleSpan(Typeface.BOLD), 0, str2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(AbsoluteSizeSpan(DimenUtil.sp2px(context, 17f)), 0, str1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(ForegroundColorSpan(Color.BLACK), 0, str1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(AbsoluteSizeSpan(DimenUtil.sp2px(context, 14f)), str1.length, str2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(ForegroundColorSpan(Color.DKGRAY), str1.length, str2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    /**
     * Joins the day's group names with " | ", so ["Back", "Legs"] becomes "Back | Legs". A missing
     * key, or a list that joins to an empty string, shows the no-workout text instead.
     */
    fun updateGroupLabel(date: String, label: TextView) {
        val data = calendarData.get(date)
        if (data != null) {
            // display the data
            var dataString = ""
            data.forEachIndexed { i, s ->
                dataString += s
                if (i != data.size - 1) {
                    dataString += " | "
                }
            }
            label.text = if (dataString.isNotEmpty()) dataString else ResourceUtil.getString(context, "no_workout_data", "")
        } else {
            label.text = ResourceUtil.getString(context, "no_workout_data", "")
        }
    }

    /**
     * range1 and range2 are the this-week and last-week [start, end] yyyyMMdd lists; graphData1,
     * range1 and calendarData must be usable, because header binding reads them without null
     * checks.
     */
    fun updateChartDataAndRangeAndListData(graphData1: MuscleGroupReportResult,
                                              graphData2: MuscleGroupReportResult?,
                                              range1: List<String>,
                                              range2: List<String>?,
                                              listData: List<MuscleGroupWeeklyReport>,
                                              calendarData: HashMap<String, List<String>>) {
        this.graphData1 = graphData1
        this.graphData2 = graphData2
        this.thisWeek = range1
        this.lastWeek = range2
        this.listData = listData
        this.calendarData = calendarData

        // Rebinds every position, so the header redraws its calendar and charts from the new
        // state.
        notifyDataSetChanged()
    }

    /**
     * One header plus one row per report; with no listData only the header is shown.
     */
    override fun getItemCount(): Int {
        return 1 + (this.listData?.size ?: 0)
    }

    /**
     * Scrolls the calendar to the first day of this week, marks each day that has at least one
     * group, and connects day selection to the group label.
     */
    private fun prepareCalendar(calendarView: CalendarView, label: TextView) {
        val f = SimpleDateFormat("yyyyMMdd")
        // The start date is parsed and then formatted back to yyyyMMdd so that year, month and day
        // can be cut out at fixed character positions; date1 is parsed too, so a malformed end
        // string fails here as well.
        val date0 = f.parse(thisWeek!![0])
        val date1 = SimpleDateFormat("yyyyMMdd").parse(thisWeek!![1])
        calendarView.setWeekView(ReportWeekView::class.java)
        val thisWeekFirstDate = dayKeyFormat.format(date0)
        // Characters 0–4 give the year, 4–6 the 1-based month and 6–8 the day, which is the order
        // the calendar's year, month and day fields take.
        val year = thisWeekFirstDate.substring(0, 4).toInt()
        val month = thisWeekFirstDate.substring(4, 6).toInt()
        val day = thisWeekFirstDate.substring(6, 8).toInt()
        calendarView.scrollToCalendar(year, month, day, true)
        // Only days whose group list is non-empty get a scheme mark.
        for (key in calendarData.keys){
            val dayGroups = calendarData.get(key)
            if (dayGroups!=null && dayGroups.isNotEmpty()){
                val y = key.substring(0, 4).toInt()
                val m = key.substring(4, 6).toInt()
                val d = key.substring(6, 8).toInt()
                val calendar = Calendar()
                calendar.year = y
                calendar.month = m
                calendar.day = d
                calendarView.addSchemeDate(calendar)
            }
        }
        // The listener is replaced on every header bind; each selection rebuilds the yyyyMMdd key
        // and refreshes the label, and a null selection shows the no-workout text.
        calendarView.setOnCalendarSelectListener(object: CalendarView.OnCalendarSelectListener{
            override fun onCalendarOutOfRange(calendar: Calendar?) {

            }
            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                if (calendar != null) {
                    val date = String.format("%d%02d%02d", calendar.year, calendar.month, calendar.day)
                    updateGroupLabel(date, label)
                } else {
                    label.text = ResourceUtil.getString(calendarView.context, "no_workout_data", "")
                }
            }
        })
    }

    /**
     * Draws two bar sets grouped side by side for each x label: entries is this week, entries2 is
     * last week, and xAxisData supplies one label per group index.
     */
    private fun prepareBarChart(chart: BarChart,
                                entries: List<BarEntry>,
                                entries2: List<BarEntry>,
                                label1: String,
                                label2: String,
                                xAxisData: List<String>) {
        // Touch is off, so the chart cannot be panned or zoomed, unless there are more groups
        // than the 7 shown below: then they are reached by panning.
        chart.setTouchEnabled(xAxisData.size > 7)
        // The 10-unit bottom offset leaves room under the x-axis labels.
        chart.setExtraOffsets(0f,0f,0f,10f)
        val leftAxis = chart.axisLeft
        // The left axis is hidden, but its minimum of 0 and step of 1 still set the scale, so bars
        // start at zero.
        leftAxis.setEnabled(false)
        leftAxis.setGranularity(1f)
        leftAxis.setAxisMinimum(0f)

        val rightAxis = chart.axisRight
        rightAxis.setEnabled(false)

        // Red marks this week and cyan marks last week, matching the legend labels label1 and
        // label2.
        val dataSet: BarDataSet = BarDataSet(entries, label1)
        dataSet.color = this.context.resources.getColor(R.color.colorMyRed)
        dataSet.setDrawValues(true)

        val dataSet2: BarDataSet = BarDataSet(entries2, label2)
        dataSet2.color = this.context.resources.getColor(R.color.colorCyan)
        dataSet2.setDrawValues(true)

        val dataSets: MutableList<IBarDataSet> = ArrayList<IBarDataSet>()
        dataSets.add(dataSet) // add the data sets
        dataSets.add(dataSet2) // add the data sets

        // group the datasets
        val data: BarData = BarData(dataSets)
        // Bar values are drawn through IntValueFormatter.
        data.setValueFormatter(IntValueFormatter())
        val groupSpace = 0.4f
        val barSpace = 0f // x2 dataset
        val barWidth = 0.3f // x2 dataset
        // (0.3 + 0) * 2 + 0.4 = 1.00 -> interval per "group"
        data.setBarWidth(barWidth)
        // make this BarData object grouped
        data.groupBars(-0.5f, groupSpace, barSpace)

        val xAxis = chart.xAxis
        xAxis.setValueFormatter(StringValueFormatter(xAxisData))
        xAxis.setDrawGridLines(false)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.granularity = 1f
        xAxis.textSize = 8f
        // The axis ends at group width × bar count, so four groups give a maximum of 4.0.
        xAxis.setAxisMaximum(0f + data.getGroupWidth(groupSpace, barSpace) * entries.size);
        // The visible width equals the group count when there are 7 or fewer groups, so all of
        // them fit; above 7 it is fixed at 7, and panning reveals the rest.
        if (xAxisData.size <= 7) {
            chart.setVisibleXRangeMaximum(xAxisData.size.toFloat())
            chart.setVisibleXRangeMinimum(xAxisData.size.toFloat())
        } else {
            chart.setVisibleXRangeMaximum(7f)
            chart.setVisibleXRangeMinimum(7f)
        }
        // An empty Description stops the chart from drawing its default description text.
        val d = Description()
        d.text = ""
        chart.description = d
        chart.data = data;
    }

    fun setReportItemClickListener(l:OnReportItemClickListener<String>){
        this.reportItemClickListener = l
    }

    /**
     * Only position 0 is the header (type 0), and every other position is an exercise row (type
     * 1).
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }
}
