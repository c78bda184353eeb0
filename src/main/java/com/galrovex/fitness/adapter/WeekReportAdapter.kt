/*
 * Drives a weekly training report list in which position 0 is a header holding a week calendar, a
 * muscle-group label, four bar charts and a cardio summary, and each later position shows one
 * exercise from listData. Callers push state in through updateWPWData and
 * updateChartDataAndRangeAndListData. The second call stores this week's and last week's stats,
 * both date ranges, the list rows and the per-day group map, then rebinds everything. Binding the
 * header reads this shared state, so both calls must run before the header is bound. Tapping the
 * group label opens SomeDayActivity for the selected day, and tapping a row opens
 * ExerciseDetailActivity.
 */
package com.galrovex.fitness.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.LineData
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.ExerciseDetailActivity
import com.galrovex.fitness.activity.SomeDayActivity
import com.galrovex.fitness.calendar.ReportWeekView
import com.galrovex.fitness.task.StatResultModel
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.ChartUtil
import com.galrovex.fitness.utils.CustomXAxisRenderer
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.utils.DoubleLineXAxisValueFormatter
import com.galrovex.fitness.utils.IntValueFormatter
import com.galrovex.fitness.utils.MuscleGroupWeeklyReport
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.StringValueFormatter
import com.galrovex.fitness.utils.TaskUtil
import com.galrovex.fitness.utils.UIUtil
import com.galrovex.fitness.utils.UnitUtil
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Rows come from listData, which is set through updateChartDataAndRangeAndListData.
 */
class WeekReportAdapter(context: Context) : BaseAdapter<MuscleGroupWeeklyReport, RecyclerView.ViewHolder>(context) {
    /**
     * This week's statistics; it is lateinit, so reading it before
     * updateChartDataAndRangeAndListData throws UninitializedPropertyAccessException.
     */
    private lateinit var graphData1: StatResultModel
    /**
     * Last week's statistics, or null when there is no comparison week; every last-week bar and
     * cardio value then falls back to 0.
     */
    private var graphData2: StatResultModel? = null

    /**
     * Each range is a [start, end] pair of yyyyMMdd strings, read at index 0 and index 1 when the
     * chart legends are built.
     */
    private var thisWeek: List<String>? = null
    private var lastWeek: List<String>? = null
    /**
     * One row per bar of the workouts-per-week chart: index 0 is the x label and index 2 an
     * integer count; index 1 is not read here.
     */
    private lateinit var wpwData: ArrayList<List<String>>
    private var listData: List<MuscleGroupWeeklyReport>? = null

    /**
     * No locale is given, so the default one applies and month abbreviations follow the device
     * language.
     */
    private val rangeDateFormat = SimpleDateFormat("dd MMM yyyy")
    /**
     * Maps a yyyyMMdd day key to the muscle groups trained that day; it drives both the calendar
     * marks and the group label.
     */
    private lateinit var calendarData: HashMap<String, List<String>>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType, which returns 0 for the single header and 1 for
        // every exercise row.
        var holder: RecyclerView.ViewHolder
        if (viewType == 0) {
            // summary header
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_report_header, parent, false)
            holder = ReportHeaderView(view)

        } else {
            // exercise info item
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_report_exercise_info, parent, false)

            holder = ReportExerciseInfoView(view)
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ReportHeaderView) {
            // 当前选中日的训练部位label
            prepareCalendar(holder.calendarView, holder.groupTV)
            // The label starts on the first day of this week; later selections update it through
            // the calendar listener.
            thisWeek?.let {
                updateGroupLabel(it[0], holder.groupTV)
            }
            holder.groupLayout.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {
                    val calendar: Calendar = holder.calendarView.selectedCalendar
                    // Builds a yyyyMMdd key with zero-padded month and day, the same shape as the
                    // calendarData keys; for example, month 3 and day 7 end the key in 0307.
                    val dateStr = String.format("%d%02d%02d", calendar.year, calendar.month, calendar.day)

                    val intent = Intent(context, SomeDayActivity::class.java)
                    intent.putExtra("date", dateStr)
                    context.startActivity(intent)
                }
            })


            // 每周练习次数
            holder.wpwTitleTV.text = ResourceUtil.getString(context, "number_of_workouts", "")
            holder.daysTitleTV.text = ResourceUtil.getString(context, "weekly_days_by_mg", "")

            holder.setsTitleTV.text = ResourceUtil.getString(context, "total_sets", "")
            // The volume title carries the weight unit, upper-cased, which is the same unit the
            // exercise rows use for total weight.
            holder.volumesTitleTV.text = ResourceUtil.getString(context, "totalVolume", "") + " - " + UnitUtil.getWeightUnitText().uppercase(Locale.getDefault())

            // A plain let on a nullable value still runs when the value is null, and isNullOrEmpty
            // covers both null and empty. The return leaves onBindViewHolder entirely, after the
            // calendar and the label have already been set.
            listData.let {
                if (it.isNullOrEmpty()) {
                    holder.wpwChart.setNoDataText(ResourceUtil.getString(context, "no_workout_this_week", ""))
                    holder.daysChart.setNoDataText(ResourceUtil.getString(context, "no_workout_this_week", ""))
                    holder.setsChart.setNoDataText(ResourceUtil.getString(context, "no_workout_this_week", ""))
                    holder.volumesChart.setNoDataText(ResourceUtil.getString(context, "no_workout_this_week", ""))

                    // With data set to null, each chart falls back to the no-data text set just
                    // above.
                    holder.wpwChart.data = null
                    holder.daysChart.data = null
                    holder.setsChart.data = null
                    holder.volumesChart.data = null

                    holder.cardioLayout.visibility = View.GONE
                    return
                }

                // 相关变量的处理
                var mergedGroups = graphData1.groups
                // The groups of both weeks are combined, so a group trained in only one week still
                // gets a slot, with a 0 bar for the other week.
                mergedGroups.addAll(graphData2?.groups ?: HashSet())

                if (mergedGroups.isNotEmpty()) {
                    // 准备XValueLabels，xValueLabels2 不包括有氧
                    val xValueLabels: ArrayList<String> = ArrayList<String>()
                    val xValueLabels2: ArrayList<String> = ArrayList<String>()
                    // The sorted order fixes each group's x index, and the same sort is repeated
                    // below so that labels and entries line up. Each label comes from a string
                    // resource named by the lower-cased group, with the raw name as the fallback.
                    mergedGroups.sorted().forEach {
                        xValueLabels.add(ResourceUtil.getString(context, it.lowercase(Locale.getDefault()), it)!!)
                        if (it.lowercase(Locale.getDefault()) != "cardio") {
                            xValueLabels2.add(ResourceUtil.getString(context, it.lowercase(Locale.getDefault()), it)!!)
                        }
                    }

                    val days1Entries: ArrayList<BarEntry> = ArrayList()
                    val days2Entries: ArrayList<BarEntry> = ArrayList()
                    val sets1Entries: ArrayList<BarEntry> = ArrayList()
                    val sets2Entries: ArrayList<BarEntry> = ArrayList()
                    val volume1Entries: ArrayList<BarEntry> = ArrayList()
                    val volume2Entries: ArrayList<BarEntry> = ArrayList()
                    // idx advances for every group, cardio included. For example, the sorted
                    // groups [Back, Cardio, Chest] give the days and sets entries x values 0, 1
                    // and 2, while the volume lists get only x 0 and x 2.
                    var idx = 0
                    mergedGroups.sorted().forEach {
                        // The value is the size of that group's day list for the week; a group
                        // that is absent from a week yields 0.
                        days1Entries.add(BarEntry(idx.toFloat(), (graphData1.days[it]?.size ?: 0).toFloat()))
                        days2Entries.add(BarEntry(idx.toFloat(), (graphData2?.days?.get(it)?.size ?: 0).toFloat()))

                        sets1Entries.add(BarEntry(idx.toFloat(), graphData1.setsDic[it]?.toFloat() ?: 0F))
                        sets2Entries.add(BarEntry(idx.toFloat(), graphData2?.setsDic?.get(it)?.toFloat() ?: 0F))

                        if (it.lowercase(Locale.getDefault()) != "cardio") {
                            volume1Entries.add(BarEntry(idx.toFloat(), graphData1.volumeDic[it] ?: 0F))
                            volume2Entries.add(BarEntry(idx.toFloat(), graphData2?.volumeDic?.get(it) ?: 0F))
                        }
                        idx++
                    }

                    // 本周与上周的日期范围label: dd MMM yyyy ~ dd MMM yyyy
                    val nowRange = thisWeek
                    var rangeLabelText = ""
                    // A non-empty range must hold both start and end because index 1 is read, and
                    // parse throws ParseException on text it cannot read.
                    if (!nowRange.isNullOrEmpty()) {
                        val nowStartDate = CalendarUtil.format_yyyyMMdd.parse(nowRange[0])
                        val nowEndDate = CalendarUtil.format_yyyyMMdd.parse(nowRange[1])
                        val nowStartDateText = rangeDateFormat.format(nowStartDate)
                        val nowEndDateText = rangeDateFormat.format(nowEndDate)

                        rangeLabelText = "$nowStartDateText ~ $nowEndDateText"
                    }
                    val lastRange = lastWeek
                    var rangeLabelText2 = ""
                    if (!lastRange.isNullOrEmpty()) {
                        val lastStartDate = CalendarUtil.format_yyyyMMdd.parse(lastRange[0])
                        val lastEndDate = CalendarUtil.format_yyyyMMdd.parse(lastRange[1])
                        val lastStartDateText = rangeDateFormat.format(lastStartDate)
                        val lastEndDateText = rangeDateFormat.format(lastEndDate)

                        rangeLabelText2 = "$lastStartDateText ~ $lastEndDateText"
                    }

                    // The workouts-per-week chart is drawn only on this path, so it is left
                    // untouched when neither week has any group.
                    prepareWPWChart(holder.wpwChart)
                    // Days and sets use the full label list. Volume uses the list without cardio
                    // because cardio adds no volume entries.
                    prepareBarChart(holder.daysChart, days1Entries, days2Entries, rangeLabelText, rangeLabelText2, xValueLabels)
                    prepareBarChart(holder.setsChart, sets1Entries, sets2Entries, rangeLabelText, rangeLabelText2, xValueLabels)
                    prepareBarChart(holder.volumesChart, volume1Entries, volume2Entries, rangeLabelText, rangeLabelText2, xValueLabels2)

                    // 耐力
                    if (graphData1.duration == 0f && graphData1.distance == 0f) {
                        holder.cardioLayout.visibility = View.GONE
                    } else {
                        holder.cardioLayout.visibility = View.VISIBLE
                        // Each cardio field is written only when this week's value is non-zero,
                        // and cleared otherwise.
                        if (graphData1.duration != 0F) {
                            // %.1f follows the default locale, so the decimal separator may be a
                            // comma. The same number string goes to handleSpannableString to size
                            // the numeric prefix.
                            val timeStr1 = String.format("%.1f", graphData1.duration)
                            val timeStr2 = String.format("%.1f", graphData2?.duration ?: 0f)

                            val durationUnit = ResourceUtil.getString(context, "min", "min")!!
                            val durationText1 = "$timeStr1 $durationUnit"
                            val durationText2 = "$timeStr2 $durationUnit"

                            holder.cardioDurationTV1.text = handleSpannableString(timeStr1, durationText1)
                            holder.cardioDurationTV2.text = handleSpannableString(timeStr2, durationText2)
                        } else {
                            holder.cardioDurationTV1.text = ""
                            holder.cardioDurationTV2.text = ""
                        }

                        if (graphData1.distance != 0F) {
                            val distanceStr1 = String.format("%.1f", graphData1.distance)
                            val distanceStr2 = String.format("%.1f", graphData2?.distance ?: 0f)

                            // Distance is always labelled in metres here, while weight follows
                            // UnitUtil.
                            val distanceUnit = "m"
                            val distanceText1 = "$distanceStr1 $distanceUnit"
                            val distanceText2 = "$distanceStr2 $distanceUnit"

                            holder.cardioDistanceTV1.text = handleSpannableString(distanceStr1, distanceText1)
                            holder.cardioDistanceTV2.text = handleSpannableString(distanceStr2, distanceText2)
                        } else {
                            holder.cardioDistanceTV1.text = ""
                            holder.cardioDistanceTV2.text = ""
                        }
                    }
                } // 结束merge
            } // 结束listData
        }

        if (holder is ReportExerciseInfoView) {
            listData?.let {
                // Position 0 is the header, so row n shows listData[n - 1]; the check skips any
                // position past the end of the list.
                if (position - 1 < it.size) {
                    val stat = it[position - 1].exerciseStat
                    stat?.let {
                        holder.exerciseNameTV.text = it.ename

                        if (it.isCardio) {
                            // 有氧运动会有时间 距离
                            val timeStr = String.format("%.1f", it.duration)
                            val durationUnit = ResourceUtil.getString(context, "min", "min")
                            holder.setsTV.text = handleSpannableString(timeStr, "$timeStr $durationUnit")

                            var distanceStr: CharSequence = ""
                            // A zero distance leaves the text empty, and it is set explicitly so
                            // that a recycled view does not keep another row's distance.
                            if (it.distance > 0) {
                                val distanceValue = String.format("%.1f", it.distance)
                                distanceStr = handleSpannableString(distanceValue, "$distanceValue m")
                            }
                            holder.volumesTV.text = distanceStr
                        } else {
                            // 普通运动会有sets volume
                            val setsStr = String.format("%d", it.totalSets)
                            val setUnit = ResourceUtil.getString(context, "sets", "Sets")
                            holder.setsTV.text = handleSpannableString(setsStr, "$setsStr $setUnit")

                            val volumeStr = String.format("%.1f", it.totalWeight)
                            holder.volumesTV.text = handleSpannableString(volumeStr, "$volumeStr ${UnitUtil.getWeightUnitText()}")
                        }

                        // The listener captures this row's stat. Inside the inner let, it becomes
                        // the exercise returned by TaskUtil.findExercise, and nothing opens when
                        // eid or eType is null or the lookup gives null.
                        holder.layout.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (it.eid != null && it.eType != null) {
                                    TaskUtil.findExercise(it.eid.toString(), it.eType.toString())?.let {
                                        val intent = Intent(context, ExerciseDetailActivity::class.java)
                                        intent.putExtra("exercise", it)
                                        context.startActivity(intent)
                                    }
                                }
                            }
                        })
                    } // 结束 stat
                }
            }
        } // 结束 ReportExerciseInfoView
    }

    /**
     * Holds one exercise row: its name, the sets or duration text, and the volume or distance
     * text.
     */
    inner class ReportExerciseInfoView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layout: RelativeLayout = itemView.findViewById(R.id.cell_layout)
        val exerciseNameTV: TextView = itemView.findViewById(R.id.exercise_name_tv)
        val setsTV: TextView = itemView.findViewById(R.id.sets_tv)
        val volumesTV: TextView = itemView.findViewById(R.id.volumes_tv)
    }

    /**
     * The four charts share one included layout, so each chart and title is found inside its own
     * container under the same ids, combined_chart and title_tv.
     */
    inner class ReportHeaderView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val calendarView: CalendarView = itemView.findViewById(R.id.calendarView)

        val groupLayout: RelativeLayout = itemView.findViewById(R.id.group_layout)
        val groupTV: TextView = itemView.findViewById(R.id.group_tv)

        // 周运动次数
        val wpwChart: CombinedChart = itemView.findViewById<RelativeLayout>(R.id.wpw_chart_layout).findViewById<CombinedChart>(R.id.combined_chart)
        val wpwTitleTV: TextView = itemView.findViewById<RelativeLayout>(R.id.wpw_chart_layout).findViewById<TextView>(R.id.title_tv)

        // 每周训练天数
        val daysChart: CombinedChart = itemView.findViewById<RelativeLayout>(R.id.days_chart_layout).findViewById<CombinedChart>(R.id.combined_chart)
        val daysTitleTV: TextView = itemView.findViewById<RelativeLayout>(R.id.days_chart_layout).findViewById<TextView>(R.id.title_tv)

        // 每周sets
        val setsChart: CombinedChart = itemView.findViewById<RelativeLayout>(R.id.sets_chart_layout).findViewById<CombinedChart>(R.id.combined_chart)
        val setsTitleTV: TextView = itemView.findViewById<RelativeLayout>(R.id.sets_chart_layout).findViewById<TextView>(R.id.title_tv)

        // 每周volume
        val volumesChart: CombinedChart = itemView.findViewById<RelativeLayout>(R.id.volume_chart_layout).findViewById<CombinedChart>(R.id.combined_chart)
        val volumesTitleTV: TextView = itemView.findViewById<RelativeLayout>(R.id.volume_chart_layout).findViewById<TextView>(R.id.title_tv)

        // 有氧耐力
        val cardioLayout: RelativeLayout = itemView.findViewById(R.id.cardio_layout)
        val cardioDurationTV1: TextView = itemView.findViewById(R.id.cardio_duration_tv_1)
        val cardioDistanceTV1: TextView = itemView.findViewById(R.id.cardio_distance_tv_1)

        /**
         * Suffix 1 shows this week and suffix 2 shows last week, matching graphData1 and
         * graphData2.
         */
        val cardioDurationTV2: TextView = itemView.findViewById(R.id.cardio_duration_tv_2)
        val cardioDistanceTV2: TextView = itemView.findViewById(R.id.cardio_distance_tv_2)
    }

    override fun getItemCount(): Int {
        // One header plus one row per list entry, so the count is already 1 before any data
        // arrives.
        return (listData?.size ?: 0) + 1
    }

    override fun getItemViewType(position: Int): Int {
        return when(position) {
            // Only position 0 is the header, and onCreateViewHolder relies on this mapping.
            0 -> 0
            else -> 1
        }
    }

    /**
     * Styles str2 with str1 as its leading number: the whole text is bold, the first str1.length
     * characters are 17sp black, and the rest is 14sp dark grey. For example, ("12.5", "12.5 min")
     * gives a large black "12.5" and a small grey " min". str1 must not be longer than str2, or
     * setSpan rejects the range.
     */
    private fun handleSpannableString(str1: String, str2: String): SpannableString {
        val spannableString = SpannableString(str2)
        val styleSpan = StyleSpan(Typeface.BOLD)
        spannableString.setSpan(styleSpan, 0, str2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val textSizeSpan1 = AbsoluteSizeSpan(DimenUtil.sp2px(context, 17f))
        spannableString.setSpan(textSizeSpan1, 0, str1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val colorSpan1 = ForegroundColorSpan(Color.BLACK)
        spannableString.setSpan(colorSpan1, 0, str1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val textSizeSpan2 = AbsoluteSizeSpan(DimenUtil.sp2px(context, 14f))
        spannableString.setSpan(textSizeSpan2, str1.length, str2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val colorSpan2 = ForegroundColorSpan(Color.DKGRAY)
        spannableString.setSpan(colorSpan2, str1.length, str2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannableString
    }

    /**
     * Joins the day's groups with " | ", so [Chest, Back] becomes "Chest | Back". A missing key or
     * an empty list shows the no-workout text instead, and date must be a yyyyMMdd key like those
     * in calendarData.
     */
    fun updateGroupLabel(date: String, label: TextView) {
        calendarData[date]?.let {
            var i = 0
            var groupsText = ""
            it.forEach { group ->
                groupsText += group
                if (i != it.size - 1) {
                    groupsText += " | "
                }
                i++
            }
            label.text = groupsText.ifEmpty { ResourceUtil.getString(context, "no_workout_data_today", "") }
        } ?: (kotlin.run {
            label.text = ResourceUtil.getString(context, "no_workout_data_today", "")
        })
    }

    /**
     * Only stores the rows and triggers no redraw, so call it before
     * updateChartDataAndRangeAndListData, whose notifyDataSetChanged rebinds the header.
     */
    fun updateWPWData(data: ArrayList<List<String>>) {
        wpwData = data
    }

    /**
     * Replaces all report state at once, with range1 belonging to graphData1 and range2 to
     * graphData2; notifyDataSetChanged then rebinds every row, header included.
     */
    fun updateChartDataAndRangeAndListData(graphData1: StatResultModel, graphData2: StatResultModel?, range1: List<String>, range2: List<String>?, listData: List<MuscleGroupWeeklyReport>, calendarData: HashMap<String, List<String>>) {
        this.graphData1 = graphData1
        this.graphData2 = graphData2

        thisWeek = range1
        lastWeek = range2

        this.listData = listData
        this.calendarData = calendarData
        notifyDataSetChanged()
    }

    private fun prepareCalendar(calendarView: CalendarView, label: TextView) {
        // 设置该日历默认展开的周，默认选择的日期
        val df = SimpleDateFormat("yyyyMMdd")
        // thisWeek must be set and non-empty; its start day picks the week the calendar scrolls
        // to.
        val date = df.parse(thisWeek!![0])
        calendarView.setWeekView(ReportWeekView::class.java)

        // 滚动到定位日
        val dateText = CalendarUtil.format_yyyyMMdd.format(date)
        // The fixed substring offsets take year, month and day from an eight-character yyyyMMdd
        // text.
        val year = dateText.substring(0, 4).toInt()
        val month = dateText.substring(4, 6).toInt()
        val day = dateText.substring(6, 8).toInt()
        calendarView.scrollToCalendar(year, month, day, true)

        // 显示标注
        for (key in calendarData.keys) {
            if (calendarData[key]!!.isNotEmpty()) {
                val calendar = com.haibin.calendarview.Calendar()
                calendar.year = key.substring(0, 4).toInt()
                calendar.month = key.substring(4, 6).toInt()
                calendar.day = key.substring(6, 8).toInt()
                calendarView.addSchemeDate(calendar)
            }
        }

        // Each selection switches the label to that day's groups, and a null calendar shows the
        // no-workout text.
        calendarView.setOnCalendarSelectListener(object : com.haibin.calendarview.CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {

            }

            override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
                calendar?.let {
                    val dateStr = String.format("%d%02d%02d", calendar.year, calendar.month, calendar.day)
                    updateGroupLabel(dateStr, label)
                } ?: run {
                    label.text = ResourceUtil.getString(calendarView.context, "no_workout_data_today", "")
                }
            }
        })
    }

    // 普通设置
    private fun prepareBarChart(barChart: CombinedChart, data1: List<BarEntry>, data2: List<BarEntry>, name1: String, name2: String, xValueData: List<String>) {
        ChartUtil.setChartProp(barChart)
        // More groups than the seven-group window below are reached by panning.
        barChart.isTouchEnabled = xValueData.size > 7

        barChart.setExtraOffsets(0f, 0f, 0f, 10f)
        val yAxis = barChart.axisLeft
        yAxis.axisMinimum = 0F

        /** 以下是数据展示 **/
        // 数据1
        val barDataset1 = BarDataSet(data1, name1)
        // This week is drawn in red and last week in cyan.
        barDataset1.color = UIUtil.myRedColor(context)
        barDataset1.setDrawValues(true)

        // 数据2
        val barDataset2 = BarDataSet(data2, name2)
        barDataset2.color= ResourcesCompat.getColor(context.resources, R.color.colorCyan, null)
        barDataset2.setDrawValues(true)
        // Last week is listed first, so within each group its bar sits to the left of this week's
        // bar.
        val dataSets = listOf(barDataset2, barDataset1)

        // completeData
        val barData = BarData(dataSets)
        barData.setValueFormatter(IntValueFormatter())
        barData.barWidth = 0.25F
        // With a bar width of 0.25, no bar space and a group space of 0.5, each group is 2 × 0.25
        // + 0.5 = 1.0 wide. Starting at -0.5, group i spans i - 0.5 to i + 0.5, centred on label
        // index i.
        barData.groupBars(-0.5F, 0.5F, 0F)

        val xAxis = barChart.xAxis
        xAxis.valueFormatter = StringValueFormatter(xValueData)
        xAxis.axisMinimum = -0.5F
        // getGroupWidth returns 1.0 here, so with 3 groups the axis ends at 3.0.
        xAxis.axisMaximum = barData.getGroupWidth(0.5F, 0F) * data1.size + 0F
        // The visible window is fixed at seven group widths. Touch, and so scrolling, is enabled
        // only when there are more groups than that.
        barChart.setVisibleXRangeMaximum(7F)
        barChart.setVisibleXRangeMinimum(7F)

        val combinedData = CombinedData()
        combinedData.setData(barData)

        barChart.data = combinedData
    }

    /**
     * Draws the workouts-per-week chart from wpwData; when wpwData is empty, the method returns
     * before touching the chart.
     */
    private fun prepareWPWChart(barChart: CombinedChart) {
        if (wpwData.isEmpty()) return
        val chartDateLabel = ArrayList<String>()

        val chartBarData = ArrayList<Int>()

        wpwData.forEach {
            chartDateLabel.add(it[0])
            // Index 2 must parse as an Int, or toInt throws NumberFormatException.
            chartBarData.add(it[2].toInt())
        }

        ChartUtil.setChartProp(barChart)

        barChart.xAxisRenderer = CustomXAxisRenderer(barChart.viewPortHandler, barChart.xAxis, barChart.getTransformer(YAxis.AxisDependency.LEFT))
        barChart.setExtraOffsets(0f ,0f, 0f, 20f)

        val xaxis = barChart.xAxis
        xaxis.valueFormatter = DoubleLineXAxisValueFormatter(chartDateLabel)
        xaxis.spaceMin = 0.5F
        xaxis.spaceMax = 0.5F
        // The ceiling of 7 matches the background bars below, which are all 7 high and so fill the
        // full height behind each count.
        barChart.axisLeft.axisMaximum = 7F
        val yAxis = barChart.axisLeft
        yAxis.axisMinimum = 0F

        val barEntries1: ArrayList<BarEntry> = ArrayList()
        chartBarData.forEachIndexed { index, it ->
            barEntries1.add(BarEntry(index.toFloat(), it.toFloat()))
        }

        val barEntries2: ArrayList<BarEntry> = ArrayList()
        chartBarData.forEachIndexed { index, it ->
            barEntries2.add(BarEntry(index.toFloat(), 7F))
        }

        val barDataSet = BarDataSet(barEntries1, null)
        barDataSet.setDrawValues(true)
        barDataSet.color= UIUtil.myRedColor(context)
        barDataSet.valueFormatter = IntValueFormatter()

        val barDataSet2 = BarDataSet(barEntries2, null)
        barDataSet2.setDrawValues(true)
        barDataSet2.color= UIUtil.myLightRedColor(context)
        barDataSet2.valueFormatter = IntValueFormatter()

        // The background set comes first, so the red count bar at the same x is drawn over it.
        val barData = BarData(barDataSet2, barDataSet)
        barData.barWidth = 0.25F


        val combinedData = CombinedData()
        // An empty LineData is set alongside the bar data.
        combinedData.setData(LineData())
        combinedData.setData(barData)

        barChart.data = combinedData
        // Six bars are visible at a time, and moving far past the end scrolls to the right edge,
        // so the last six wpwData rows show first.
        barChart.setVisibleXRangeMaximum(6.toFloat())
        barChart.setVisibleXRangeMinimum(6.toFloat())
        barChart.moveViewToX(1000000F)
    }
}
