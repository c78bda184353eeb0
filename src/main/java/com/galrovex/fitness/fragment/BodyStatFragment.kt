/*
 * Shows one body measurement, selected by the "body_part" argument, as a line chart with summary
 * figures for a chosen period. BodyStatTask loads the readings in the background, and its callback
 * stores them in logs before calling updateLineChart. The same path runs again when the list
 * screen returns request 100 with result 1, and when addRecord saves a reading through
 * BodyStatAddTask. The four period tabs only change currentDayIndex and call dayChanged, which
 * restyles the tabs and redraws from the cached logs without loading again. initChart must run
 * before the first updateLineChart, because updateLineChart only replaces the data and the visible
 * range, not the chart's styling.
 */
package com.galrovex.fitness.fragment

import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.BodyStatActivity
import com.galrovex.fitness.activity.BodyStatListActivity
import com.galrovex.fitness.model.BodyStat
import com.galrovex.fitness.task.BodyStatAddTask
import com.galrovex.fitness.task.BodyStatTask
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.ChartDoubleValueFormatter
import com.galrovex.fitness.utils.CustomXAxisRenderer
import com.galrovex.fitness.utils.DoubleLineXAxisValueFormatter
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.UIUtil
import com.galrovex.fitness.utils.UnitUtil
import java.util.Collections
import java.util.Date

class BodyStatFragment : BaseFragment() {

    /**
     * Selected period: 0, 1, 2 or 3, set by the days_7, days_30, days_90 and days_all tabs. It
     * starts at 0, and updateLineChart reads it to pick both the date window and the visible x
     * range.
     */
    private var currentDayIndex: Int = 0
    /**
     * Read from the fragment arguments in onCreate. Each load task, the chart label and each
     * findValue call depend on it.
     */
    private var bodyPart: String? = null
    /**
     * Last list delivered by a load or add task. dayChanged redraws from it, so switching periods
     * costs no new query.
     */
    var logs: List<BodyStat>? = null

    companion object {
        /**
         * Passes the body part through the arguments bundle rather than a constructor, so the
         * framework can rebuild the fragment with it after recreation.
         */
        fun instance(bodyPart: String): BodyStatFragment {
            val fragment = BodyStatFragment()

            val args = Bundle()
            args.putString("body_part", bodyPart)

            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bodyPart = arguments?.getString("body_part")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_body_stat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initChart()

        // Initial load. The callback both caches the result and redraws, so later period changes
        // can reuse it.
        BodyStatTask(context!!).apply {
            setTaskCallback(object : DataAsyncTask.Callback<List<BodyStat>?> {
                override fun onDataTaskResult(data: List<BodyStat>?) {
                    logs = data
                    updateLineChart(logs)
                }

                override fun onDataTaskCancelled() {

                }

                override fun onDataTaskStart() {

                }
            })
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bodyPart)
        }

        requireView().findViewById<TextView>(R.id.days_7_tv).setOnClickListener {
            currentDayIndex = 0
            dayChanged()
        }
        requireView().findViewById<TextView>(R.id.days_30_tv).setOnClickListener {
            currentDayIndex = 1
            dayChanged()
        }
        requireView().findViewById<TextView>(R.id.days_90_tv).setOnClickListener {
            currentDayIndex = 2
            dayChanged()
        }
        requireView().findViewById<TextView>(R.id.days_all_tv).setOnClickListener {
            currentDayIndex = 3
            dayChanged()
        }

        // The button lives inside an included layout, so it is found in two steps. Its text comes
        // from ResourceUtil by the name "show_all_data".
        requireView().findViewById<View>(R.id.show_all_data_long_btn_layout).findViewById<Button>(R.id.long_btn)
                .let { button ->
                    button.text = ResourceUtil.getString(
                            button.context,
                            "show_all_data",
                            ""
                    )
                    button.setOnClickListener {
                        val intent = Intent(button.context, BodyStatListActivity::class.java)
                        // The current ViewPager page goes to the list screen as "index". The cast
                        // requires the host activity to be a BodyStatActivity and throws
                        // ClassCastException otherwise.
                        intent.putExtra("index", (activity as BodyStatActivity).findViewById<ViewPager>(R.id.view_pager).currentItem)
                        startActivityForResult(intent, 100)
                    }
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request and result pair triggers a reload from storage. Any other outcome
        // leaves the cached logs and the chart as they were.
        if (requestCode == 100 && resultCode == 1) {
            BodyStatTask(context!!).apply {
                setTaskCallback(object : DataAsyncTask.Callback<List<BodyStat>?> {
                    override fun onDataTaskResult(data: List<BodyStat>?) {
                        logs = data
                        updateLineChart(logs)
                    }

                    override fun onDataTaskCancelled() {

                    }

                    override fun onDataTaskStart() {

                    }
                })
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bodyPart)
            }
        }
    }

    /**
     * Sets up the chart's look once. Scaling is off and both y axes are hidden, so only the x axis
     * and the point values show.
     */
    private fun initChart() {
        requireView().findViewById<LineChart>(R.id.body_stat_linechart)!!.let {
            it.setBackgroundColor(Color.WHITE)

            it.setDrawGridBackground(false)
            it.description.isEnabled = false
            it.setScaleEnabled(false)

            it.xAxis.isEnabled = true
            it.axisLeft.isEnabled = false
            it.axisRight.isEnabled = false

            // Swaps in a custom x-axis renderer built on the left-axis transformer. The 20-unit
            // bottom offset on the next line leaves room below the x-axis labels.
            it.setXAxisRenderer(CustomXAxisRenderer(it.viewPortHandler, it.xAxis, it.getTransformer(YAxis.AxisDependency.LEFT)))
            it.setExtraOffsets(0f, 0f, 0f, 20f)
        }
        requireView().findViewById<LineChart>(R.id.body_stat_linechart)!!.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            isGranularityEnabled = false
            granularity = 1f
            setDrawAxisLine(false)
            textSize = 8f
        }
    }

    private fun updateLineChart(logs: List<BodyStat>?) {
        // A load that finishes after the view was destroyed has nothing to draw on.
        if (view == null) return
        // Three parallel lists: chart entries, the raw values used for the summary figures, and
        // the yyyyMMdd strings used as x labels. They grow together, so index i means the same
        // reading in each.
        val value = arrayListOf<Entry>()
        val linedata = arrayListOf<Float>()
        val xAxisData = arrayListOf<String>()

        if (!logs.isNullOrEmpty()) {
            val todayNumStr = CalendarUtil.format_yyyyMMdd.format(Date())
            // yyyyMMdd digits read as an integer sort in calendar order, so a plain integer
            // comparison later checks whether a date falls inside the window.
            var todayNum = todayNumStr.toInt()
            var fromDayNum = 0
            if (currentDayIndex == 0) {
                // Subtracting six whole days in milliseconds makes the window today plus the six
                // days before it. The other periods use 29 and 89 days in the same way.
                val fromDay = Date(System.currentTimeMillis() - 86400L * 1000L * 6)
                fromDayNum = CalendarUtil.format_yyyyMMdd.format(fromDay).toInt()
            } else if (currentDayIndex == 1) {
                val fromDay = Date(System.currentTimeMillis() - 86400L * 1000L * 29)
                fromDayNum = CalendarUtil.format_yyyyMMdd.format(fromDay).toInt()
            } else if (currentDayIndex == 2) {
                val fromDay = Date(System.currentTimeMillis() - 86400L * 1000L * 89)
                fromDayNum = CalendarUtil.format_yyyyMMdd.format(fromDay).toInt()
            } else {
                // A lower bound of 0 lets every reading dated up to today pass the filter.
                fromDayNum = 0
            }

            var sort = 0
            // The list is walked in reverse of the order the task returned. sort numbers only the
            // readings that pass the filter, so x positions run 0, 1, 2 with no gaps for skipped
            // days.
            logs.reversed().forEach { bodyStat ->
                val dayNumStr = CalendarUtil.format_yyyyMMdd.format(Date(bodyStat.date.toLong()))
                val dayNum = dayNumStr.toInt()
                // Both bounds are inclusive. A reading dated after today is dropped in every
                // period.
                if (fromDayNum <= dayNum && todayNum >= dayNum) {
                    value.add(
                            Entry(
                                    sort.toFloat(),
                                    bodyStat.findValue(bodyPart)?.toFloat() ?: 0f,
                                    bodyStat.date
                            )
                    )
                    // This keeps the same value as the entry above in linedata, so the summary
                    // figures match what the chart plots.
                    linedata.add(bodyStat.findValue(bodyPart)?.toFloat()!!)
                    xAxisData.add(CalendarUtil.format_yyyyMMdd.format(Date(bodyStat.date.toLong())))
                    sort++
                }
            }

            // The legend label gets a unit suffix by body part: the weight unit for "weight", none
            // for "bmi", a percent sign for "fat", and the length unit for any other part.
            val dataSet = LineDataSet(value, when (bodyPart) {
                "weight" -> BodyStatActivity.getBodyPartLabel(bodyPart) + " - " + UnitUtil.getWeightUnitText()
                "bmi" -> "${BodyStatActivity.getBodyPartLabel(bodyPart)}"
                "fat" -> BodyStatActivity.getBodyPartLabel(bodyPart) + " - %"
                else -> BodyStatActivity.getBodyPartLabel(bodyPart) + " - " + UnitUtil.getLengthUnitText()
            })
            dataSet.setCircleColor(UIUtil.myRedColor(context!!))
            dataSet.color = UIUtil.myRedColor(context!!)
            dataSet.circleRadius = 3f
            dataSet.setDrawCircleHole(false)
            // Horizontal bezier mode draws a smoothed curve through the points.
            dataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER

            dataSet.valueFormatter = ChartDoubleValueFormatter()

            requireView().findViewById<LineChart>(R.id.body_stat_linechart).let {
                val data = LineData(listOf(dataSet))
                    requireView().findViewById<LineChart>(R.id.body_stat_linechart).data = data
            }
            // Labels are looked up by x index in xAxisData, so they depend on sort starting at 0.
            requireView().findViewById<LineChart>(R.id.body_stat_linechart).let { chart ->
                chart.xAxis.valueFormatter = DoubleLineXAxisValueFormatter(xAxisData)

                // Visible x range depends on the selected period and the number of points
                val maxLabelCount = when (currentDayIndex) {
                    0 -> 6
                    1 -> 7
                    2 -> 8
                    else -> 9
                }
                // The minimum range is one less than the point count, up to the period's cap. For
                // example, the 30-day tab with 5 points gives a minimum of 4 and a maximum of 7.
                // With 12 points it gives 7 and 7, so the chart scrolls instead of squeezing.
                val minLabelCount = when (currentDayIndex) {
                    0 -> value.size - 1
                    1 -> if (value.size >= 7) 7 else value.size - 1
                    2 -> if (value.size >= 8) 8 else value.size - 1
                    else -> if (value.size >= 9) 9 else value.size - 1
                }

                chart.setVisibleXRangeMaximum(maxLabelCount.toFloat())
                chart.setVisibleXRangeMinimum(minLabelCount.toFloat())
                // Scrolls to the last x index, so with 12 points the view moves to x=11 and the
                // newest reading is in view. With a single point there is nothing to scroll.
                if (value.size > 1) {
                    chart.moveViewToX(1.0f * value.size - 1f)
                }
            }
        } else {
            // When no readings were loaded, the chart data is cleared. value then stays empty, so
            // every summary figure below shows "--".
            requireView().findViewById<LineChart>(R.id.body_stat_linechart).let {
                requireView().findViewById<LineChart>(R.id.body_stat_linechart).data = null
            }
        }

        // Changing or clearing the data is not shown until the chart recomputes and redraws.
        requireView().findViewById<LineChart>(R.id.body_stat_linechart).notifyDataSetChanged()
        requireView().findViewById<LineChart>(R.id.body_stat_linechart).invalidate()


        // The figures cover only readings inside the window. The change is the last value in
        // plotting order minus the first, so 70.0 then 68.5 shows "-1.50". A change of exactly
        // zero also shows "--".
        requireView().findViewById<TextView>(R.id.value_days_tv).text = if (value.size == 0) "--" else value.size.toString()
        requireView().findViewById<TextView>(R.id.value_max_tv).text = if (value.size == 0) "--" else String.format("%.2f", Collections.max(linedata))
        requireView().findViewById<TextView>(R.id.value_mini_tv).text = if (value.size == 0) "--" else String.format("%.2f", Collections.min(linedata))
        requireView().findViewById<TextView>(R.id.value_changes_tv).text =
                if (value.size == 0) "--" else if ((linedata.last() - linedata.first()) == 0f) "--" else String.format("%.2f", (linedata.last() - linedata.first()))

    }

    /**
     * The selected tab gets the round-button drawable with white text, and the other three get a
     * white background with light-gray text. The chart is then rebuilt for the new period from the
     * cached logs.
     */
    private fun dayChanged() {
        if (currentDayIndex == 0) {
            requireView().findViewById<TextView>(R.id.days_7_tv).background =
                    ResourcesCompat.getDrawable(resources, R.drawable.shape_round_button, null)
            requireView().findViewById<TextView>(R.id.days_7_tv).setTextColor(Color.WHITE)
            requireView().findViewById<TextView>(R.id.days_30_tv).background = ResourcesCompat.getDrawable(resources, R.color.colorWhite, null)
            requireView().findViewById<TextView>(R.id.days_30_tv).setTextColor(Color.LTGRAY)
            requireView().findViewById<TextView>(R.id.days_90_tv).background = ResourcesCompat.getDrawable(resources, R.color.colorWhite, null)
            requireView().findViewById<TextView>(R.id.days_90_tv).setTextColor(Color.LTGRAY)
            requireView().findViewById<TextView>(R.id.days_all_tv).background = ResourcesCompat.getDrawable(resources, R.color.colorWhite, null)
            requireView().findViewById<TextView>(R.id.days_all_tv).setTextColor(Color.LTGRAY)
        } else if (currentDayIndex == 1) {
            requireView().findViewById<TextView>(R.id.days_30_tv).background =
                    ResourcesCompat.getDrawable(resources, R.drawable.shape_round_button, null)
            requireView().findViewById<TextView>(R.id.days_30_tv).setTextColor(Color.WHITE)
            requireView().findViewById<TextView>(R.id.days_7_tv).background = ResourcesCompat.getDrawable(resources, R.color.colorWhite, null)
            requireView().findViewById<TextView>(R.id.days_7_tv).setTextColor(Color.LTGRAY)
            requireView().findViewById<TextView>(R.id.days_90_tv).background = ResourcesCompat.getDrawable(resources, R.color.colorWhite, null)
            requireView().findViewById<TextView>(R.id.days_90_tv).setTextColor(Color.LTGRAY)
            requireView().findViewById<TextView>(R.id.days_all_tv).background = ResourcesCompat.getDrawable(resources, R.color.colorWhite, null)
            requireView().findViewById<TextView>(R.id.days_all_tv).setTextColor(Color.LTGRAY)
        } else if (currentDayIndex == 2) {
            requireView().findViewById<TextView>(R.id.days_90_tv).background =
                    ResourcesCompat.getDrawable(resources, R.drawable.shape_round_button, null)
            requireView().findViewById<TextView>(R.id.days_90_tv).setTextColor(Color.WHITE)
            requireView().findViewById<TextView>(R.id.days_30_tv).background = ResourcesCompat.getDrawable(resources, R.color.colorWhite, null)
            requireView().findViewById<TextView>(R.id.days_30_tv).setTextColor(Color.LTGRAY)
            requireView().findViewById<TextView>(R.id.days_7_tv).background = ResourcesCompat.getDrawable(resources, R.color.colorWhite, null)
            requireView().findViewById<TextView>(R.id.days_7_tv).setTextColor(Color.LTGRAY)
            requireView().findViewById<TextView>(R.id.days_all_tv).background = ResourcesCompat.getDrawable(resources, R.color.colorWhite, null)
            requireView().findViewById<TextView>(R.id.days_all_tv).setTextColor(Color.LTGRAY)
        } else if (currentDayIndex == 3) {
            requireView().findViewById<TextView>(R.id.days_all_tv).background =
                    ResourcesCompat.getDrawable(resources, R.drawable.shape_round_button, null)
            requireView().findViewById<TextView>(R.id.days_all_tv).setTextColor(Color.WHITE)
            requireView().findViewById<TextView>(R.id.days_30_tv).background = ResourcesCompat.getDrawable(resources, R.color.colorWhite, null)
            requireView().findViewById<TextView>(R.id.days_30_tv).setTextColor(Color.LTGRAY)
            requireView().findViewById<TextView>(R.id.days_90_tv).background = ResourcesCompat.getDrawable(resources, R.color.colorWhite, null)
            requireView().findViewById<TextView>(R.id.days_90_tv).setTextColor(Color.LTGRAY)
            requireView().findViewById<TextView>(R.id.days_7_tv).background = ResourcesCompat.getDrawable(resources, R.color.colorWhite, null)
            requireView().findViewById<TextView>(R.id.days_7_tv).setTextColor(Color.LTGRAY)
        }

        updateLineChart(logs)

    }

    /**
     * Saves one reading for this fragment's body part, with the unit that BodyStat.getUnit gives
     * for it. The task needs no execute parameters because everything goes in through its
     * constructor. Its callback replaces logs with the returned list and redraws, in the same way
     * as a fresh load.
     */
    fun addRecord(value: String, date: String) {
        BodyStatAddTask(context!!, bodyPart, value, date, BodyStat.getUnit(bodyPart)).apply {
            setTaskCallback(object : DataAsyncTask.Callback<List<BodyStat>?> {
                override fun onDataTaskResult(data: List<BodyStat>?) {
                    logs = data
                    updateLineChart(logs)
                }

                override fun onDataTaskCancelled() {

                }

                override fun onDataTaskStart() {

                }
            })
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }
}
