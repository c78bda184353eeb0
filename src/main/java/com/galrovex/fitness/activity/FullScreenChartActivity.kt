/*
 * Shows one chart full screen in an MPAndroidChart CombinedChart, built from chart data and x-axis
 * formatters that ProfileActivity, ExerciseChartsFragment and GroupReportFragment hold in static
 * fields. The "chart_type" intent extra picks the path: 0 builds a bar chart from
 * ProfileActivity's data, and any other value builds a line chart, where 10 and 20 take the two
 * fragments' data and other values take ProfileActivity's. The activity only reads those static
 * fields, so the screen that launches it must fill them first. In line mode, tapping a point puts
 * that point's x-axis label into the title view.
 */
package com.galrovex.fitness.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.galrovex.fitness.R
import com.galrovex.fitness.fragment.ExerciseChartsFragment
import com.galrovex.fitness.fragment.GroupReportFragment
import com.galrovex.fitness.utils.ChartUtil
import com.galrovex.fitness.utils.CustomXAxisRenderer
import com.galrovex.fitness.utils.UIUtil

class FullScreenChartActivity : BaseActivity() {

    private var chartType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_fs_chart)

        chartType = intent.getIntExtra("chart_type", 0)
        val legend = intent.getStringExtra("legend")

        if (chartType == 0) {
            configBarChart()
        } else {
            // Any non-zero chart type needs the "legend" extra, because the !! throws when it is
            // absent.
            configLineChart(legend!!)
        }

        UIUtil.hideNavigation(this)
    }

    private fun configBarChart() {
        ChartUtil.setChartProp(findViewById<View>(R.id.combindChart) as CombinedChart)

        val data = CombinedData()
        data.setData(ProfileActivity.g_BarData)

        // The visible range is fixed at 8 x units, so a longer series has to be scrolled rather
        // than squeezed in.
        var defaultRange = 8.0f
        val chart = findViewById<View>(R.id.combindChart) as CombinedChart
        val xAxis = chart.xAxis
        xAxis.valueFormatter = ProfileActivity.g_xValueFormatter
        // Half a unit of padding at each end keeps the first and last bars from being cut off at
        // the chart edges.
        xAxis.spaceMax = 0.5f
        xAxis.spaceMin = 0.5f

        chart.data = data
        chart.setVisibleXRangeMinimum(defaultRange)
        chart.setVisibleXRangeMaximum(defaultRange)
        // An x value far past the data scrolls the view to the end of the axis, so the last
        // entries are shown first.
        chart.moveViewToX(1000000.0f)
    }

    private fun configLineChart(legendStr: String) {
        ChartUtil.setChartProp(findViewById<View>(R.id.combindChart) as CombinedChart)

        val chart = findViewById<View>(R.id.combindChart) as CombinedChart
        val xAxis = chart.xAxis
        xAxis.valueFormatter =
                when (chartType) {
                    10 -> ExerciseChartsFragment.g_xValueFormatter
                    20 -> GroupReportFragment.g_xValueFormatter
                    else -> ProfileActivity.g_xValueFormatter
                }
        xAxis.spaceMax = 0.5f
        xAxis.spaceMin = 0.5f

        chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (e != null) {
                    val xAxis = chart.xAxis
                    // The entry's x value is run through the same formatter as the axis, so the
                    // title matches the tapped column's label, with newlines flattened onto one
                    // line.
                    var title = xAxis.valueFormatter.getFormattedValue(e.x, chart.xAxis)
                    findViewById<TextView>(R.id.title_tv).text = title.replace("\n", " ")
                }
            }

            override fun onNothingSelected() {
                findViewById<TextView>(R.id.title_tv).text = ""
            }
        })
        // Zoom is turned off, so the fixed visible range set below stays as it is.
        chart.setPinchZoom(false)
        chart.setScaleEnabled(false)

        chart.legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        chart.legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        chart.legend.isEnabled = true

        val yAxis = chart.axisLeft
        yAxis.granularity = 5f

        val combinedData = CombinedData()
        when (chartType) {
            20 -> {
                val lineData = GroupReportFragment.g_lineData
                combinedData.setData(lineData)
                // The first data set's label is replaced with the legend text, while type 10 keeps
                // the label its data already has.
                lineData?.let { (it.dataSets[0] as ILineDataSet).label = legendStr }
            }
            10 -> {
                combinedData.setData(ExerciseChartsFragment.g_lineData)
            }
            else -> {
                val lineData = ProfileActivity.g_lineData
                combinedData.setData(lineData)
                lineData?.let { (it.dataSets[0] as ILineDataSet).label = legendStr }
            }
        }
        chart.data = combinedData

        if (chart.data != null) {
            // set custom x axis renderer
            val xAxisRenderer = CustomXAxisRenderer(
                    (findViewById<View>(R.id.combindChart) as CombinedChart).viewPortHandler,
                    (findViewById<View>(R.id.combindChart) as CombinedChart).xAxis,
                    (findViewById<View>(R.id.combindChart) as CombinedChart).getTransformer(YAxis.AxisDependency.LEFT))
            chart.setXAxisRenderer(xAxisRenderer)

            chart.setExtraOffsets(15f, 0f, 15f, 20f)

            // entryCount counts entries across all data sets; at 10 or more, the window is pinned
            // at 9 x units, and below that it spans count minus 1, so 4 entries give a window 3
            // units wide.
            if (chart.data.entryCount >= 10) {
                chart.setVisibleXRangeMaximum(9.0f)
                chart.setVisibleXRangeMinimum(9.0f)
            } else {
                chart.setVisibleXRangeMaximum(chart.data.entryCount.toFloat() - 1)
                chart.setVisibleXRangeMinimum(chart.data.entryCount.toFloat() - 1)
            }
            chart.moveViewToX(10000000.0f)
        }
    }
}
