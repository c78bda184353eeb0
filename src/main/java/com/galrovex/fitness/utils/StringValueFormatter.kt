/*
 * Turns a chart axis value into a label by cutting the float to a list index, returning an empty
 * string outside the list.
 */
package com.galrovex.fitness.utils

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

class StringValueFormatter(private var data: List<String>): IAxisValueFormatter {
    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        val index = value.toInt()

        // For example, 2.7 gives index 2, while -0.5 also gives index 0 but is rejected by value
        // >= 0.
        return if (index < data.size && value >= 0)
            data[index]
        else
            ""
    }
}
