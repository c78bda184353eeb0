/*
 * Formats each chart value label as the number with one decimal place, ignoring the entry, data
 * set and view port; 72.46 shows as "72.5".
 */
package com.galrovex.fitness.utils

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler

class ChartDoubleValueFormatter : IValueFormatter {

    override fun getFormattedValue(
        value: Float,
        entry: Entry?,
        dataSetIndex: Int,
        viewPortHandler: ViewPortHandler?
    ): String {
        return String.format("%.1f", value)
    }
}
