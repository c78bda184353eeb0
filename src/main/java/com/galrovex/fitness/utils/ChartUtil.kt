/*
 * Sets the app's chart styling. setChartProp strips a combined chart down to a bottom x axis with
 * a top-right legend. setLineChartSetProp colours a line set red, with solid dots, smooth curves
 * and values drawn.
 */
package com.galrovex.fitness.utils

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import com.galrovex.fitness.R
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.LineDataSet

/** The look shared by the app's charts and their line data sets. */
object ChartUtil {
    fun setChartProp(chart: CombinedChart) {
        chart.description.isEnabled = false
        chart.legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        chart.legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        chart.setDrawGridBackground(false)
        chart.setPinchZoom(false)
        chart.axisLeft.isEnabled = false
        chart.axisRight.isEnabled = false
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.setDrawGridLines(false)
        // Granularity 1 keeps x labels at whole steps, which index-based formatters such as
        // DoubleLineXAxisValueFormatter rely on.
        chart.xAxis.granularity = 1f
    }

    fun setLineChartSetProp(set: LineDataSet, context: Context) {
        val red = ResourcesCompat.getColor(context.resources, R.color.colorMyRed, null)
        set.color = red
        set.setCircleColor(red)
        set.circleRadius = 3f
        // Without a hole, the 3 dp circles are solid dots in the line's red.
        set.setDrawCircleHole(false)
        set.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
        set.setDrawValues(true)
    }
}
