/*
 * Feeds a RecyclerView with a fixed six-row workout report built from one StatResultModel, plus a
 * list of period labels with matching counts for the trend chart. Rows 0 to 3 share a chart
 * holder. Row 0 draws a line chart of counts per period from daysArray and dateList, and rows 1 to
 * 3 draw bar charts per muscle group of workout days, sets and volume. Row 4 shows cardio duration
 * and distance as two-size styled text, and row 5 shows links to the periods next to dateIdx in
 * dateList. getItemViewType and onBindViewHolder both key on position, so they must change
 * together; taps on the links go to an optional OnPagerClicked listener.
 */
package com.galrovex.fitness.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.galrovex.fitness.R
import com.galrovex.fitness.task.StatResultModel
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.ChartDoubleValueFormatter
import com.galrovex.fitness.utils.ChartUtil
import com.galrovex.fitness.utils.CustomXAxisRenderer
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.utils.IntValueFormatter
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.StatModel
import com.galrovex.fitness.utils.StringValueFormatter
import com.galrovex.fitness.utils.UIUtil
import com.galrovex.fitness.utils.UnitUtil

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * A type of 0 means dateList holds "yyyyMM" month keys and daysArray holds one count per calendar
 * month starting at January. Any other type uses the dateList entries as labels as they are, with
 * daysArray aligned to dateList by index. dateIdx is the position of the shown period in dateList.
 * dateList must be non-null for rows 0 and 5, and daysArray for row 0, or the !! checks throw.
 */
class TimeReportAdapter(context: Context, var statData: StatResultModel, val type: Int, private val dateList: List<String>?, val dateIdx: Int, private val daysArray: List<Int>?) : BaseAdapter<StatModel, RecyclerView.ViewHolder>(context) {

    /**
     * Cardio is counted only in the workout-days bar chart; the sets and volume charts use the
     * list below. Each name is also the fallback label and, lowercased, the string resource key.
     */
    private val groups = listOf("Chest", "Back", "Shoulders", "Legs", "Arms", "Abdominals", "Cardio")
    private val groupsWithoutCardio = listOf("Chest", "Back", "Shoulders", "Legs", "Arms", "Abdominals")

    /**
     * Null until setOnPagerClickedListener is called, so taps on the page links before then do
     * nothing.
     */
    private var pagerClickedListener: OnPagerClicked? = null

    /**
     * Parses month keys from dateList; monthLabelFormat turns the parsed date back into an
     * abbreviated month name and year for the page links.
     */
    private val monthKeyFormat = SimpleDateFormat("yyyyMM")
    private val monthLabelFormat = SimpleDateFormat("MMM yyyy")

    /**
     * The view type comes from getItemViewType: 0 for the four chart rows, 1 for the cardio row,
     * and any other value for the page-index row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_month_report_graph, parent, false)
                MonthReportGraphView(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_report_exercise_info, parent, false)
                MonthReportInfoView(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_page_index, parent, false)
                PageIndexView(view)
            }
        }
    }

    /**
     * Binding switches on position, and each branch also checks the holder class, so a position
     * whose view type does not match its branch is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(position) {
            0 -> { holder.let { h ->
                    if (h is MonthReportGraphView) {
                       h.titleTV.text = ResourceUtil.getString(context, "number_of_workouts", "")
                       prepareLineChart(h.combinedChart)
                   }
                }
            }
            1 -> { holder.let { h ->
                    if (h is MonthReportGraphView) {
                        h.titleTV.text = ResourceUtil.getString(context, "number_of_workouts", "")
                        // Metric 0 counts workout days per group, including Cardio.
                        prepareChart(h.combinedChart, 0)
                    }
                }
            }
            2 -> {holder.let { h ->
                    if (h is MonthReportGraphView) {
                        h.titleTV.text = ResourceUtil.getString(context, "total_sets", "")
                        prepareChart(h.combinedChart, 1)
                    }
                }
            }
            3 -> { holder.let { h ->
                    if (h is MonthReportGraphView) {
                        h.titleTV.text = "${ResourceUtil.getString(context, "totalVolume", "")}" + " - " + "${UnitUtil.getWeightUnitText()}"
                        prepareChart(h.combinedChart, 2)
                    }
                }
            }
            4 -> {
                holder.let { h ->
                    if (h is MonthReportInfoView) {
                        h.dateTV.text = ResourceUtil.getString(context, "cardio", "")
                        // Duration is truncated, not rounded, so 45.9 shows as "45 min". Distance
                        // keeps one decimal, so 1234.56 shows as "1234.6 m".
                        val duration = String.format("%d",
                            statData.duration.toInt())
                        val durationText = "$duration min"
                        val distance = String.format("%.1f", statData.distance)
                        val distanceText = "$distance m"
                        // Passing the bare number lets handleSpannableString style the number
                        // apart from its unit suffix.
                        h.setsTV.text = handleSpannableString(duration, durationText)
                        h.volumesTV.text = handleSpannableString(distance, distanceText)


                        // Copies the current params into MarginLayoutParams so the cell gets a
                        // 15dp top margin and no bottom margin.
                        val layoutParams = ViewGroup.MarginLayoutParams(h.layout.layoutParams)
                        layoutParams.bottomMargin = 0
                        layoutParams.topMargin = DimenUtil.dip2px(context, 15f)
                        h.layout.layoutParams = layoutParams
                    }
                }
            }
            5 -> {
                holder.let { h ->
                    if (h is PageIndexView) {
                        // The left link names the entry at dateIdx + 1 and calls onPrevClicked; it
                        // is blank when dateIdx is the last index.
                        h.leftTV.text = if (type == 0){
                            // For type 0 the entries are "yyyyMM" strings, reformatted with
                            // monthLabelFormat to an abbreviated month name and year.
                            if (dateIdx + 1 < dateList!!.size) "< ${monthLabelFormat.format(monthKeyFormat.parse(dateList[dateIdx + 1])!!)}" else ""
                        } else {
                            if (dateIdx + 1 < dateList!!.size) "< ${dateList[dateIdx + 1]}" else ""
                        }
                        h.leftTV.setOnClickListener { pagerClickedListener?.onPrevClicked()}
                        // The right link names the entry at dateIdx - 1 and calls onNextClicked;
                        // it is blank at index 0. Both click listeners are attached even when
                        // their label is blank.
                        h.rightTV.text = if (type == 0){
                            if (dateIdx - 1 >= 0) "${monthLabelFormat.format(monthKeyFormat.parse(dateList[dateIdx - 1]))} >" else ""
                        } else {
                            if (dateIdx - 1 >= 0) "${dateList[dateIdx - 1]} >" else ""
                        }
                        h.rightTV.setOnClickListener { pagerClickedListener?.onNextClicked()}
                    }
                }
            }
        }
    }

    /**
     * str1 must be no longer than str2 and is treated as its prefix. The whole text is bold, the
     * first str1.length characters are 17sp black, and the rest are 14sp dark gray. For "45" in
     * "45 min", characters 0 to 2 are large and characters 2 to 6 (" min") are smaller.
     */
    private fun handleSpannableString(str1: String, str2: String): SpannableString {
        val spannableString = SpannableString(str2)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, str2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(AbsoluteSizeSpan(DimenUtil.sp2px(context, 17f)), 0, str1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(Color.BLACK), 0, str1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(AbsoluteSizeSpan(DimenUtil.sp2px(context, 14f)), str1.length, str2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(Color.DKGRAY), str1.length, str2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * Here the type parameter selects the metric (0 workout days, 1 sets, 2 volume) and hides the
     * adapter's type property inside this method. One bar per group is placed at x = 0, 1, 2 and
     * so on, and a group missing from the stat maps gets a zero bar.
     */
    private fun prepareChart(chart: CombinedChart, type: Int) {
        val xLabel = mutableListOf<String>()
        val values1 = mutableListOf<BarEntry>()
        var idx = 0
        for (group in if (type == 0) groups else groupsWithoutCardio) {
            var value: Float = 0f
            when (type) {
                0 -> {run {
                    // Workout days are the size of the collection stored for the group, so three
                    // entries give a bar of height 3.
                    statData.days[group]?.let { value = it.size.toFloat() }
                    }
                }
                1 -> {
                    statData.setsDic[group]?.let {
                        value = it.toFloat()
                    }
                }
                2 -> {
                    statData.volumeDic[group]?.let {
                        value = it
                    }
                }
            }
            values1.add(BarEntry(idx.toFloat(), value))
            // The label key is the lowercased group name, with the raw name as the fallback.
            xLabel.add(ResourceUtil.getString(context, group.toLowerCase(), group)!!)
            idx ++
        }

        ChartUtil.setChartProp(chart)
        chart.setTouchEnabled(false)
        chart.setXAxisRenderer(CustomXAxisRenderer(chart.viewPortHandler, chart.xAxis, chart.getTransformer(YAxis.AxisDependency.LEFT)))
        chart.setExtraOffsets(0f, 10f, 0f, 10f)

        // Bars start at zero on the left axis so their heights can be compared directly.
        chart.axisLeft.axisMinimum = 0f

        val xAxisFormatter = StringValueFormatter(xLabel)
        val xAxis = chart.xAxis
        xAxis.valueFormatter = xAxisFormatter
        // Half a unit of padding stops the first bar, centred at x = 0, from being cut in half at
        // the left edge.
        xAxis.axisMinimum = -0.5f

        // The legend label is a resource string for the two count metrics and the uppercased
        // weight unit for volume.
        val set = BarDataSet(values1, when (type) {
            0 -> ResourceUtil.getString(context, "times", "")!!
            1 -> ResourceUtil.getString(context, "sets", "")!!
            else -> {
                UnitUtil.getWeightUnitText().toUpperCase()

            }
        })
        set.color = UIUtil.myRedColor(context)
        set.setDrawValues(true)
        // Counts show bar values through the integer formatter; volume uses the decimal one.
        val formatter = when (type) {
            0 -> IntValueFormatter()
            1 -> IntValueFormatter()
            else -> ChartDoubleValueFormatter()
        }
        val dataSets = arrayOf<IBarDataSet>(set)
        val data = BarData(*dataSets)
        data.setValueFormatter(formatter)
        data.barWidth = 0.25f

        val combinedData = CombinedData()
        combinedData.setData(data)
        chart.data = combinedData
        // Setting both the minimum and maximum visible range to the bar count (7 with Cardio, 6
        // without) fits every group on screen at once.
        val maxVisible = if (type == 0) 7f else 6f
        chart.setVisibleXRangeMaximum(maxVisible)
        chart.setVisibleXRangeMinimum(maxVisible)
    }

    /**
     * For type 0 the x axis holds month titles from January onward; otherwise it holds the
     * dateList entries in reverse order.
     */
    private fun prepareLineChart(chart: CombinedChart) {
        val xAxisLabel = mutableListOf<String>()

        var maxDay = 0
        if (type == 0) {
            // Months elapsed in the current year, or the whole year for past years
            maxDay = if (Calendar.getInstance().get(Calendar.YEAR) == dateList!![0].substring(0, 4).toInt()) {
                dateList[0].substring(4, 6).toInt()
            } else 12
        } else {
            maxDay = dateList!!.size
        }
        val values = mutableListOf<Entry>()


        for (i in 0 until maxDay) {
            if (type == 0 ) {
                xAxisLabel.add(ResourceUtil.getString(context, CalendarUtil.monthTitles[i], CalendarUtil.monthTitles[i])!!)
                values.add(Entry(i.toFloat(), daysArray!![i].toFloat()))
            } else {
                // Reverses the index so the last dateList entry is plotted leftmost: with 3
                // entries, i = 0, 1, 2 reads x = 2, 1, 0. The label and the count both come from
                // the same x.
                val x = maxDay - 1 - i
                xAxisLabel.add(dateList!![x])
                values.add(Entry(i.toFloat(), daysArray!![x].toFloat()))
            }
        }

        ChartUtil.setChartProp(chart)

        // No legend label is given, and point values are drawn as whole numbers.
        val lineDataSet = LineDataSet(values, null).also {
            it.valueFormatter = IntValueFormatter()
        }
        ChartUtil.setLineChartSetProp(lineDataSet, context)

        val xAxisFormatter = StringValueFormatter(xAxisLabel)
        val xAxis = chart.xAxis
        xAxis.valueFormatter = xAxisFormatter

        val combinedData = CombinedData()

        val lineData = LineData(lineDataSet)
        combinedData.setData(lineData)

        chart.data = combinedData
        chart.setTouchEnabled(false)

        chart.setExtraOffsets(5f, 10f, 5f, 10f)

        // Fixing the visible range to the point count keeps every period on screen without
        // scrolling.
        chart.setVisibleXRangeMinimum(maxDay.toFloat())
        chart.setVisibleXRangeMaximum(maxDay.toFloat())
    }

    inner class MonthReportGraphView(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are looked up inside the combined_chart_view container.
         */
        val titleTV = itemView.findViewById<RelativeLayout>(R.id.combined_chart_view).findViewById<TextView>(R.id.title_tv)
        val combinedChart = itemView.findViewById<RelativeLayout>(R.id.combined_chart_view).findViewById<CombinedChart>(R.id.combined_chart)
    }

    inner class MonthReportInfoView(itemView: View): RecyclerView.ViewHolder(itemView) {
        var layout: RelativeLayout = itemView.findViewById(R.id.cell_layout)
        val dateTV: TextView = itemView.findViewById(R.id.date_tv)
        val setsTV: TextView = itemView.findViewById(R.id.sets_tv)
        val volumesTV: TextView = itemView.findViewById(R.id.volumes_tv)

    }

    inner class PageIndexView(itemView: View): RecyclerView.ViewHolder(itemView) {
        val leftTV = itemView.findViewById<TextView>(R.id.left_tv)
        val rightTV: TextView = itemView.findViewById(R.id.right_iv)
    }

    /**
     * The row count is fixed at six, whatever statData or dateList hold.
     */
    override fun getItemCount(): Int {
        return 6
    }

    /**
     * Must stay in step with the position cases in onBindViewHolder and the view types in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when(position) {
            4 -> 1
            5 -> 2
            else -> 0
        }
    }



    /**
     * Both callbacks only report the tap; dateIdx is a val, so the adapter never moves to another
     * period by itself.
     */
    interface OnPagerClicked {
        fun onPrevClicked()
        fun onNextClicked()
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setOnPagerClickedListener(l: OnPagerClicked) {
        pagerClickedListener = l
    }
}
