package com.galrovex.fitness.utils

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

class StringValueFormatter(private var data: List<String>): IAxisValueFormatter {
    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        // toInt truncates toward zero: 2.7 reads data[2]. -0.5 truncates to 0 but is rejected by
        // value >= 0.
        val temp_value = value.toInt()

        return if (temp_value < data.size && value >= 0)
            data[temp_value]
        else
            ""
    }
}
