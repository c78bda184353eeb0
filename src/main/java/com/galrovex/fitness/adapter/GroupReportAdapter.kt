/*
 * Feeds a RecyclerView with one summary header followed by one row per StatModel in data, for one
 * exercise group over the period type chosen by rangeIdx. Position 0 is always the header, which
 * holds two line charts built by prepareChart from the whole list. Each later position p shows
 * data[p - 1] through GroupReportInfoView. Rows and charts both switch on group: "Cardio" shows
 * duration and distance, and any other group shows sets and volume in the current weight unit.
 * Taps on a chart section go to an optional OnChartClickListener, and taps on single-day rows open
 * SomeDayActivity for that date.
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.SomeDayActivity
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.ChartDoubleValueFormatter
import com.galrovex.fitness.utils.ChartUtil
import com.galrovex.fitness.utils.CustomXAxisRenderer
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.utils.DoubleLineXAxisValueFormatter
import com.galrovex.fitness.utils.DoubleLine_MMM_yyyy_ValueFormatter
import com.galrovex.fitness.utils.IntValueFormatter
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.StatModel
import com.galrovex.fitness.utils.StringValueFormatter
import com.galrovex.fitness.utils.UnitUtil

import java.text.SimpleDateFormat
import java.util.Date

/**
 * group is only compared with "Cardio". For rangeIdx, 0 labels rows by single day, 1 by a span
 * from the row's date to six days later, and 2 by month; any other value shows the stored date
 * string unchanged.
 */
class GroupReportAdapter(
        context: Context,
        val group: String,
        private val rangeIdx: Int) :
        BaseAdapter<StatModel, RecyclerView.ViewHolder>(context) {

    /**
     * Optional; while it is null, taps on the header's chart sections do nothing.
     */
    private var chartClickListener: OnChartClickListener<CombinedChart>? = null

    /**
     * One shared instance formats both the day labels for rangeIdx 0 and both ends of the week
     * label for rangeIdx 1, using the device's default locale.
     */
    private val dayFormat = SimpleDateFormat("EEE, dd MMM yyyy")

    /**
     * The header's click lambdas read this field only when tapped, so it can be set before or
     * after the header is bound.
     */
    fun setChartClickListener(l: OnChartClickListener<CombinedChart>) {
        this.chartClickListener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // getItemViewType returns 0 only for position 0, so every other position inflates the
        // exercise-info row.
        return if (viewType == 0) {
            val itemView = layoutInflater.inflate(R.layout.item_group_report_header, parent, false)
            GroupReportHeaderView(itemView)
        } else {
            val itemView = layoutInflater.inflate(R.layout.item_report_exercise_info, parent, false)
            GroupReportInfoView(itemView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GroupReportInfoView) {
            // Position 0 is the header, so row p reads data[p - 1]; with getItemCount at data.size
            // + 1, this index stays inside the list.
            if (position - 1 < data.size) {
                val obj = data[position - 1]
                holder.dateTV.text = when (rangeIdx) {
                    0 -> {
                        val date = CalendarUtil.format_yyyyMMdd.parse(obj.date)
                        // If parsing yields null, the current date is shown instead.
                        dayFormat.format(date ?: Date())
                    }
                    1 -> {
                        val date = CalendarUtil.format_yyyyMMdd.parse(obj.date)
                        // end of the week: six days after the start date
                        val endDate = Date(date.time + 6 * 24 * 60 * 60 * 1000L)
                        // The end date adds 6 * 24 * 60 * 60 * 1000 = 518,400,000 ms to the start,
                        // so the label reads "start - end" and covers seven days inclusive.
                        val endDateString = dayFormat.format(endDate)
                        val startDateString = dayFormat.format(CalendarUtil.format_yyyyMMdd.parse(obj.date))
                        "$startDateString - $endDateString"
                    }
                    2 -> {
                        // Month rows hold a year-month string, which is parsed and shown again as
                        // an abbreviated month plus year.
                        val date = CalendarUtil.format_yyyyMM.parse(obj.date)
                        CalendarUtil.format_MMM_yyyy.format(date)
                    }
                    else -> obj.date
                }
                if (group == "Cardio") {
                    // A duration of exactly zero shows "-". Otherwise a duration of 12.34 becomes
                    // the value "12.3" inside the full text "12.3 min", styled by
                    // handleSpannableString.
                    val setTextValue = String.format("%.1f", obj.duration)
                    val setTextSuffix = "$setTextValue ${ResourceUtil.getString(context, "min", "min")}"
                    val setsText = if (obj.duration == 0.toDouble()) "-" else
                        handleSpannableString(setTextValue, setTextSuffix)
                    holder.setsTV.text = setsText
                    val volumeTextValue = String.format("%.1f", obj.distance)
                    val volumeTextSuffix = "$volumeTextValue m"
                    val volumesText =
                            if (obj.distance!! > 0) {
                                handleSpannableString(volumeTextValue, volumeTextSuffix)
                            } else {
                                "-"
                            }
                    holder.volumesTV.text = volumesText
                } else {
                    // A zero set count shows "-". A count of 3 gives the value "3" followed by the
                    // localized sets word, with the number styled apart from the word.
                    val setText1 = String.format("%d", obj.sets)
                    val setText2 = "$setText1 ${ResourceUtil.getString(context, "sets", "Sets")}"
                    val setsText = if (obj.sets != 0) handleSpannableString(setText1, setText2) else "-"
                    holder.setsTV.text = setsText

                    val volumeText1 = String.format("%.1f", obj.volumes)
                    val volumeText2 = "$volumeText1 ${UnitUtil.weightUnitText}"
                    val volumesText = if (obj.volumes == 0.toDouble()) "-" else
                        handleSpannableString(volumeText1, volumeText2)
                    holder.volumesTV.text = volumesText

                }

                // Only single-day rows get a click action, which starts SomeDayActivity with
                // log_list_type 1 and the row's raw date string.
                if (rangeIdx == 0) {
                    holder.layout.setOnClickListener {
                        val intent = Intent(context, SomeDayActivity::class.java)
                        intent.putExtra("log_list_type", 1)
                        intent.putExtra("date", obj.date)
                        context.startActivity(intent)
                    }
                }
            }
        }
        if (holder is GroupReportHeaderView) {
            // Header titles follow the same group split as the rows, putting the unit after a
            // dash.
            if (group == "Cardio") {
                holder.setsTitleTV.text = "${ResourceUtil.getString(context, "duration", "")}" +
                        " - ${ResourceUtil.getString(context, "min", "min")}"
                holder.volumesTitleTV.text = "${ResourceUtil.getString(context, "distance", "")} - m"
            } else {
                holder.setsTitleTV.text = ResourceUtil.getString(context, "sets", "")
                holder.volumesTitleTV.text = "${ResourceUtil.getString(context, "totalVolume", "")}" +
                        " - ${UnitUtil.weightUnitText}"
            }

            // The charts are prepared, the arrows shown and the taps wired only when there is
            // data; an empty list leaves all three as the layout defines them.
            if (data.size > 0) {
                holder.setsArrow.visibility = View.VISIBLE
                holder.volumesArrow.visibility = View.VISIBLE
                prepareChart(holder.setsChart, 0)
                prepareChart(holder.volumesChart, 1)

                holder.setsChartLayout.setOnClickListener {
                    chartClickListener?.onSetChartClicked(holder.setsChart)
                }
                holder.volumesChartLayout.setOnClickListener {
                    chartClickListener?.onVolumeChartClicked(holder.volumesChart)
                }
            }

        }
    }

    /**
     * One extra slot for the header, so an empty list still shows one item.
     */
    override fun getItemCount() = data.size + 1

    /**
     * Holds the three text fields and the tappable cell of a data row; the !! makes a missing id
     * fail as soon as the holder is built.
     */
    inner class GroupReportInfoView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layout = itemView.findViewById<RelativeLayout>(R.id.cell_layout)!!
        val dateTV = itemView.findViewById<TextView>(R.id.date_tv)!!
        val setsTV = itemView.findViewById<TextView>(R.id.sets_tv)!!
        val volumesTV = itemView.findViewById<TextView>(R.id.volumes_tv)!!
    }

    /**
     * valueText must be a prefix of fullText. For "12.3" in "12.3 min", the whole string is bold,
     * characters 0-4 are 17sp black, and characters 4-8 (the space and unit) are 14sp dark gray.
     */
    private fun handleSpannableString(valueText: String, fullText: String): SpannableString {
        val spannableString = SpannableString(fullText)
        spannableString.apply {
            // Bold black
            setSpan(StyleSpan(Typeface.BOLD), 0, fullText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(DimenUtil.sp2px(context, 17f)),
                    0, valueText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(Color.BLACK),
                    0, valueText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Bold gray
            setSpan(AbsoluteSizeSpan(DimenUtil.sp2px(context, 14f)),
                    valueText.length, fullText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(Color.DKGRAY),
                    valueText.length, fullText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        }
        return spannableString
    }

    /**
     * Both sections reuse the child ids title_tv, combined_chart and right_arrow_iv, so each view
     * is looked up inside its own section layout first to get that section's copy.
     */
    inner class GroupReportHeaderView(itemView: View) : RecyclerView.ViewHolder(itemView) {

        //set section
        val setsChartLayout = itemView.findViewById<RelativeLayout>(R.id.sets_chart_layout)!!
        val setsTitleTV = itemView.findViewById<RelativeLayout>(R.id.sets_chart_layout)!!
                .findViewById<TextView>(R.id.title_tv)!!
        val setsChart = itemView.findViewById<RelativeLayout>(R.id.sets_chart_layout)!!
                .findViewById<CombinedChart>(R.id.combined_chart)!!
        val setsArrow = itemView.findViewById<RelativeLayout>(R.id.sets_chart_layout)!!
                .findViewById<ImageView>(R.id.right_arrow_iv)!!

        //volume section
        val volumesChartLayout = itemView.findViewById<RelativeLayout>(R.id.volume_chart_layout)!!
        val volumesTitleTV = itemView.findViewById<RelativeLayout>(R.id.volume_chart_layout)!!
                .findViewById<TextView>(R.id.title_tv)!!
        val volumesChart = itemView.findViewById<RelativeLayout>(R.id.volume_chart_layout)!!
                .findViewById<CombinedChart>(R.id.combined_chart)!!
        val volumesArrow = itemView.findViewById<RelativeLayout>(R.id.volume_chart_layout)!!
                .findViewById<ImageView>(R.id.right_arrow_iv)!!
    }

    /**
     * Builds one header chart: idx 0 plots sets (duration for Cardio), and idx 1 plots volume
     * (distance for Cardio).
     */
    private fun prepareChart(chart: CombinedChart, idx: Int) {
        val dateList = ArrayList<String>()
        val chartEntries = ArrayList<Entry>()

        // Reversing gives the last item of data x = 0 and the first item the highest x, so the
        // first item ends up at the right edge that the chart scrolls to.
        var dataReversed = data.reversed()
        dataReversed.forEachIndexed { index, statModel ->
            val date = dataReversed[index].date!!
            dateList.add(date)
            val entryValue = if (group == "Cardio") {
                (if (idx == 0) dataReversed[index].duration!! else dataReversed[index].distance!!).toFloat()
            } else {
                if (idx == 0) dataReversed[index].sets!!.toFloat() else dataReversed[index].volumes!!.toFloat()
            }
            // Each point's x equals its position in dateList, so the axis formatter can map x back
            // to that item's date string.
            chartEntries.add(Entry(index.toFloat(), entryValue))
        }

        ChartUtil.setChartProp(chart)

        // With touch turned off, the chart does not consume taps or drags, and the section
        // layout's click listener gets them instead.
        chart.setTouchEnabled(false)

        val viewPortHandler = chart.viewPortHandler
        val xAxis = chart.xAxis
        val leftAxisTransformer = chart.getTransformer(YAxis.AxisDependency.LEFT)
        chart.setXAxisRenderer(CustomXAxisRenderer(viewPortHandler, xAxis, leftAxisTransformer))
        // Extra left, right and bottom padding in dp around the plot area.
        chart.setExtraOffsets(10f, 0f, 10f, 20f)
        // The y-axis always starts at zero rather than at the smallest value.
        chart.axisLeft.axisMinimum = 0f
        // The label formatter follows the period type: the same formatter for day and week ranges,
        // a month-year one for monthly ranges, and plain strings otherwise.
        chart.xAxis.valueFormatter = when (rangeIdx) {
            0 -> DoubleLineXAxisValueFormatter(dateList)
            1 -> DoubleLineXAxisValueFormatter(dateList)
            2 -> DoubleLine_MMM_yyyy_ValueFormatter(dateList)
            else -> StringValueFormatter(dateList)
        }

        val set = LineDataSet(chartEntries, null)
        // Point labels use IntValueFormatter on the first chart and ChartDoubleValueFormatter on
        // the second, for both groups.
        set.valueFormatter = if (idx == 0) IntValueFormatter() else ChartDoubleValueFormatter()
        ChartUtil.setLineChartSetProp(set, context)

        // This local data shadows the adapter's data list for the rest of the method.
        val data = CombinedData()
        data.setData(LineData(set))
        chart.data = data

        // Setting both the minimum and maximum to 6 fixes the window at six x units, which shows
        // at most seven consecutive points.
        chart.setVisibleXRangeMinimum(6f)
        chart.setVisibleXRangeMaximum(6f)
        // Moving to an x far beyond any index scrolls to the right end, so the highest-x points
        // stay in view.
        chart.moveViewToX(1e6f)
    }

    /**
     * Must agree with onCreateViewHolder and onBindViewHolder: 0 marks the single header, and 1
     * marks every data row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            0
        } else {
            1
        }
    }

    /**
     * Each callback receives the tapped section's own chart instance, with the set callback for
     * the first section and the volume callback for the second.
     */
    interface OnChartClickListener<T> {
        fun onSetChartClicked(chart: T)

        fun onVolumeChartClicked(chart: T)
    }
}
