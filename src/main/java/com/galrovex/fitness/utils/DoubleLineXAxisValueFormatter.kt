package com.galrovex.fitness.utils

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import java.text.SimpleDateFormat
import java.util.Locale

/** Label i is dates[i] (yyyyMMdd or yyyy-MM-dd) as "dd MMM\nyyyy"; positions outside the list get "". */
class DoubleLineXAxisValueFormatter(private val dates: List<String>) : IAxisValueFormatter {
    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        val i = value.toInt()
        if (value < 0 || i >= dates.size) return ""
        val date = dates[i]
        val parsed = SimpleDateFormat(if (date.contains("-")) "yyyy-MM-dd" else "yyyyMMdd", Locale.US).parse(date)
        return SimpleDateFormat("dd MMM\nyyyy", Locale.getDefault()).format(parsed!!)
    }
}
