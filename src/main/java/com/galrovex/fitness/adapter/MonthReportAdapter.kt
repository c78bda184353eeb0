/*
 * Drives a RecyclerView that shows a monthly report in exactly five rows: three bar charts
 * (workout days, sets and volume per muscle group), one cardio summary row and a pager row with
 * the previous and next month labels. Every row reads the shared statData, prevMonth and nextMonth
 * fields at bind time, so updateStatData replaces them and then rebinds everything. prepareChart
 * turns a position's metric into bar entries. handleSpannableString styles the cardio numbers.
 * Pager taps go to whatever listener setOnPagerClickedListener stored last; before that they are
 * ignored.
 */
package com.galrovex.fitness.adapter

import android.content.Context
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
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.galrovex.fitness.R
import com.galrovex.fitness.task.MuscleGroupReportResult
import com.galrovex.fitness.utils.ChartDoubleValueFormatter
import com.galrovex.fitness.utils.CustomXAxisRenderer
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.utils.IntValueFormatter
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.StatModel
import com.galrovex.fitness.utils.StringValueFormatter
import com.galrovex.fitness.utils.UnitUtil

class MonthReportAdapter(context: Context, var statData: MuscleGroupReportResult, var prevMonth: String, var nextMonth: String): BaseAdapter<StatModel, RecyclerView.ViewHolder>(context) {

    /**
     * Contract for the pager row: the left label calls onPrevClicked and the right label calls
     * onNextClicked.
     */
    interface OnPagerClicked {
        fun onPrevClicked()
        fun onNextClicked()
    }

    /**
     * These strings are both the keys into statData's maps and, lowercased, the resource names for
     * the axis labels. List order fixes each bar's x position, starting at 0. Only the
     * workout-count chart uses this list.
     */
    private val groups = listOf(
        "Chest",
        "Back",
        "Shoulders",
        "Legs",
        "Arms",
        "Abdominals",
        "Cardio"
    )

    /**
     * The sets and volume charts use this list, so they draw six bars instead of seven.
     */
    private val groupsWithoutCardio = listOf(
        "Chest",
        "Back",
        "Shoulders",
        "Legs",
        "Arms",
        "Abdominals"
    )

    inner class MonthReportGraphView(itemView: View): RecyclerView.ViewHolder(itemView) {
        // Both views are looked up inside the bar_chart_view layout. The !! makes inflation fail
        // at once if either id is missing.
        val titleTV: TextView = itemView.findViewById<RelativeLayout>(R.id.bar_chart_view)!!.findViewById<TextView>(R.id.month_tv)!!
        val barChart: BarChart = itemView.findViewById<RelativeLayout>(R.id.bar_chart_view)!!.findViewById<BarChart>(R.id.monthly_graph)!!
    }

    /**
     * In the cardio row, setsTV shows duration and volumesTV shows distance.
     */
    inner class MonthReportInfoView(itemView: View): RecyclerView.ViewHolder(itemView) {
        var layout: RelativeLayout = itemView.findViewById(R.id.cell_layout)
        val dateTV: TextView = itemView.findViewById(R.id.date_tv)
        val setsTV: TextView = itemView.findViewById(R.id.sets_tv)
        val volumesTV: TextView = itemView.findViewById(R.id.volumes_tv)
    }

    inner class PageIndexView(itemView: View): RecyclerView.ViewHolder(itemView) {
        val leftTV: TextView = itemView.findViewById(R.id.left_tv)
        val rightTV: TextView = itemView.findViewById(R.id.right_iv)
    }

    // Positions 0-2 are charts, 3 is the cardio summary, 4 is the month pager.
    override fun getItemViewType(position: Int): Int {
        // Positions past 4 never occur because getItemCount returns 5, so the else branch is not
        // reached.
        return when (position) {
            0 -> 0
            1 -> 0
            2 -> 0
            3 -> 1
            4 -> 2
            else -> 0
        }
    }

    override fun getItemCount(): Int {
        // The row count does not depend on the data; a muscle group with no data still shows a
        // zero bar.
        return 5
    }

    /**
     * This stays null until setOnPagerClickedListener runs. The safe calls in the click handlers
     * make taps do nothing until then.
     */
    private var pagerClickedListener: OnPagerClicked? = null;

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View types 0, 1 and 2 each map to one layout. Any other value also falls through to the
        // pager layout.
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_month_report_bar_graph, parent, false);
                MonthReportGraphView(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_report_exercise_info, parent, false);
                MonthReportInfoView(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_page_index, parent, false);
                PageIndexView(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MonthReportGraphView -> {
                // All three chart rows share one holder type, so the position alone picks the
                // title and the metric passed to prepareChart.
                when (position) {
                    0 -> {
                        holder.titleTV.text = ResourceUtil.getString(context, "number_of_workouts", "")
                        prepareChart(holder.barChart, 0);
                    }
                    1 -> {
                        holder.titleTV.text = ResourceUtil.getString(context, "total_sets", "")
                        prepareChart(holder.barChart, 1);
                    }
                    2 -> {
                        holder.titleTV.text = ResourceUtil.getString(context, "total_volume", "")
                        prepareChart(holder.barChart, 2);
                    }
                }
            }
            is MonthReportInfoView -> {
                holder.dateTV.text = ResourceUtil.getString(context, "cardio", "")
                // The duration is truncated by toInt, so 42.9 becomes "42 min". The distance keeps
                // one decimal, so 1234.56 becomes "1234.6 m". Both use the default locale's
                // formatting.
                val duration = String.format("%d", statData.duration.toInt()) + " min"
                val distance = String.format("%.1f", statData.distance) + " m"
                // The first argument is formatted exactly like the start of the second, so it is a
                // true prefix that handleSpannableString can style apart from the unit suffix.
                holder.setsTV.text = handleSpannableString(String.format("%d", statData.duration.toInt()), duration)
                holder.volumesTV.text = handleSpannableString(String.format("%.1f", statData.distance), distance)
                // This copies the current params into a new MarginLayoutParams. It clears the
                // bottom margin and adds 15dp above the cardio row.
                val params = ViewGroup.MarginLayoutParams(holder.layout.layoutParams)
                params.bottomMargin = 0
                params.topMargin = DimenUtil.dip2px(context, 15f)
                holder.layout.layoutParams = params
            }
            is PageIndexView -> {
                holder.leftTV.text = prevMonth
                // The click listeners are set again on every bind and replace the previous ones,
                // so a recycled holder never keeps stale handlers.
                holder.leftTV.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        pagerClickedListener?.onPrevClicked()
                    }
                })
                holder.rightTV.text = nextMonth;
                holder.rightTV.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        pagerClickedListener?.onNextClicked()
                    }
                })
            }
        }
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    fun setOnPagerClickedListener(l: OnPagerClicked) {
        this.pagerClickedListener = l
    }
    fun updateStatData(statData: MuscleGroupReportResult, prevMonth: String, nextMonth: String) {
        this.statData = statData
        this.prevMonth = prevMonth
        this.nextMonth = nextMonth

        // This rebinds all five rows, so all three charts are rebuilt from the new statData.
        notifyDataSetChanged()
    }

    /**
     * str1 must be a prefix of str2, or the span ranges go past the text. For "42" and "42 min",
     * the whole text is bold, characters 0–2 are 17sp black, and characters 2–6 are 14sp dark
     * gray.
     */
    private fun handleSpannableString(str1: String, str2: String): SpannableString {

        val spannableString = SpannableString(str2)
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            str2.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val defaultSize = DimenUtil.sp2px(context, 17.0f)
        spannableString.setSpan(
            AbsoluteSizeSpan(defaultSize),
            0,
            str1.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(Color.BLACK),
            0,
            str1.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(
            AbsoluteSizeSpan(DimenUtil.sp2px(context, 14.0f)),
            str1.length,
            str2.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(Color.DKGRAY),
            str1.length,
            str2.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannableString
    }

    /**
     * Builds one bar per group at x = 0, 1, 2, … and reads the value from the statData map that
     * type selects. A missing key leaves the value at 0.
     */
    private fun prepareChart(chart: BarChart, type: Int) {

        val labels = ArrayList<String>()
        val entries = ArrayList<BarEntry>()

        var index = 0

        for (group in if (type == 0) groups else groupsWithoutCardio) {
            var value = 0.0f
            when (type) {
                0 -> {
                    val days= statData.days[group];
                    if (days != null) {
                        // The bar is the number of entries in that group's days collection, so
                        // three entries draw a bar of height 3.
                        value = days.size.toFloat()
                    }
                }
                1 -> {
                    val sets = statData.setsDic[group];
                    if (sets != null) {
                        value = sets.toFloat()
                    }
                }
                2 -> {
                    val volumes = statData.volumeDic[group];
                    if (volumes != null) {
                        value = volumes
                    }
                }
            }
            BarEntry(index.toFloat(), value).let {
                entries.add(it)
            }
            // The label comes from the resource named by the lowercased group, falling back to the
            // group name itself. The !! throws if the lookup returns null.
            labels.add(ResourceUtil.getString(context, group.toLowerCase(), group)!!)
            index += 1
        }

        // With touch disabled the chart cannot be scrolled or zoomed, so the fixed visible range
        // set below always applies.
        chart.setTouchEnabled(false)

        val desc = Description()
        desc.text = ""
        chart.description = desc

        chart.setXAxisRenderer(
            CustomXAxisRenderer(
                chart.viewPortHandler, chart.xAxis,
                chart.getTransformer(YAxis.AxisDependency.LEFT)
            )
        )

        // This adds padding on the left, right and bottom so the custom-rendered x-axis labels
        // have room.
        chart.setExtraOffsets(10f, 0f, 10f, 20f)

        val yAxis = chart.axisLeft
        yAxis.isEnabled = false
        // A minimum of 0 anchors the bars at zero, even when every value is zero.
        yAxis.granularity = 1f
        yAxis.axisMinimum = 0f

        val rightAxis = chart.axisRight
        rightAxis.isEnabled = false

        val xAxis = chart.xAxis
        xAxis.setDrawGridLines(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 1f
        xAxis.textSize = 8f

        var label = ""
        var formatter: IValueFormatter?
        when (type) {
            0 -> {
                formatter = IntValueFormatter()
                label = ResourceUtil.getString(context, "times", "")!!
            }
            1 -> {
                formatter = IntValueFormatter()
                label = ResourceUtil.getString(context, "sets", "")!!
            }
            2 -> {
                formatter = ChartDoubleValueFormatter()
                label = UnitUtil.getWeightUnitText().toUpperCase()
            }
            else -> {
                formatter = ChartDoubleValueFormatter()
                label = UnitUtil.getWeightUnitText().toUpperCase()
            }
        }
        // The label becomes the dataset's legend text.
        val barDataSet = BarDataSet(entries, label);
        barDataSet.color = context.resources.getColor(R.color.colorMyRed)
        barDataSet.setDrawValues(true)

        val data = BarData(barDataSet)
        data.setValueFormatter(formatter)
        // The bar width is in x units, so each bar covers a quarter of the one-unit spacing
        // between groups.
        data.barWidth = 0.25f

        // The labels are added in the same order as the entry indices, so position n on the axis
        // shows groups[n].
        xAxis.valueFormatter = StringValueFormatter(labels)
        chart.data = data
        // Setting both the maximum and the minimum fixes the window at seven x units. As a result,
        // the six-bar charts keep the same bar spacing as the seven-bar one.
        chart.setVisibleXRangeMaximum(7f)
        chart.setVisibleXRangeMinimum(7f)
    }
}
