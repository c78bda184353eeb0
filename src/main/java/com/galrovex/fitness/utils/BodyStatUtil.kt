/*
 * Builds a per-month change summary for one kind of body statistic, keyed by the yyyyMM month
 * string. Entries are grouped by month. Within each month the first and last entries, in the input
 * list's order, are converted to display units and subtracted as first minus last. Each result is
 * a signed string with a unit, "--" for no change, or an empty string when the month has a single
 * entry.
 */
package com.galrovex.fitness.utils

import com.galrovex.fitness.model.BodyStat

object BodyStatUtil {

    /**
     * type picks the field: 0 weight, 1 fat, 2 bmi, and 3 to 12 the length measurements from chest
     * to height. Any other type leaves both values at 0, so months with two or more entries get
     * "--". An empty list gives an empty map.
     */
    fun calMonthlyDiff(list: List<BodyStat>, type: Int): HashMap<String, String> {

        // The set holds each distinct month once, so each month becomes exactly one group below.
        var months = hashSetOf<String>()
        for (d in list) {
            months.add(d.date_yyyyMM)
        }

        // stats per month
        var stats = arrayListOf<List<BodyStat>>()
        // Months are visited newest first by string order, which matches date order for yyyyMM;
        // the returned HashMap does not keep this order.
        for (month in months.sorted().reversed()) {
            val monthData = arrayListOf<BodyStat>()
            for (d in list) {
                if (month == d.date_yyyyMM) {
                    monthData.add(d)
                }
            }
            stats.add(monthData)
        }

        val map = hashMapOf<String, String>()

        for (stat in stats) {
            // A group holds at least one entry, since its month came from the list, so first()
            // always finds an element.
            if (stat.size < 2) {
                map[stat.first().date_yyyyMM] = ""
                continue
            }


            var firstValue = 0f
            var secondValue = 0f
            // The length unit is the default and applies to types 3 to 12; weight, fat and bmi
            // replace it.
            var unitText = UnitUtil.getLengthUnitText()

            // chart type: 0 weight, 1 fat, 2 bmi, 3..12 body measurements
            when (type) {
                0 -> {
                    // Each entry is converted from its own stored unit, so entries saved in
                    // different units are compared in the same display unit.
                    firstValue =
                        UnitUtil.convertWeightValue(stat.first().weight, stat.first().unit)!!.toFloat()
                    secondValue =
                        UnitUtil.convertWeightValue(stat.last().weight, stat.last().unit)!!.toFloat()
                    unitText = UnitUtil.getWeightUnitText()
                }
                1 -> {
                    firstValue = stat.first().fat.toFloat()
                    secondValue = stat.last().fat.toFloat()
                    unitText = "%"
                }
                2 -> {
                    firstValue = stat.first().bmi.toFloat()
                    secondValue = stat.last().bmi.toFloat()
                    unitText = ""
                }
                3 -> {
                    firstValue =
                        UnitUtil.convertLengthValue(stat.first().chest, stat.first().unit)!!.toFloat()
                    secondValue =
                        UnitUtil.convertLengthValue(stat.last().chest, stat.last().unit)!!.toFloat()
                }
                4 -> {
                    firstValue =
                        UnitUtil.convertLengthValue(stat.first().waist, stat.first().unit)!!.toFloat()
                    secondValue =
                        UnitUtil.convertLengthValue(stat.last().waist, stat.last().unit)!!.toFloat()
                }
                5 -> {
                    firstValue =
                        UnitUtil.convertLengthValue(stat.first().hips, stat.first().unit)!!.toFloat()
                    secondValue =
                        UnitUtil.convertLengthValue(stat.last().hips, stat.last().unit)!!.toFloat()
                }
                6 -> {
                    firstValue =
                        UnitUtil.convertLengthValue(stat.first().bicepsLeft, stat.first().unit)!!.toFloat()
                    secondValue =
                        UnitUtil.convertLengthValue(stat.last().bicepsLeft, stat.last().unit)!!.toFloat()
                }
                7 -> {
                    firstValue =
                        UnitUtil.convertLengthValue(stat.first().bicepsRight, stat.first().unit)!!.toFloat()
                    secondValue =
                        UnitUtil.convertLengthValue(stat.last().bicepsRight, stat.last().unit)!!.toFloat()
                }
                8 -> {
                    firstValue =
                        UnitUtil.convertLengthValue(stat.first().thighsLeft, stat.first().unit)!!.toFloat()
                    secondValue =
                        UnitUtil.convertLengthValue(stat.last().thighsLeft, stat.last().unit)!!.toFloat()
                }
                9 -> {
                    firstValue =
                        UnitUtil.convertLengthValue(stat.first().thighsRight, stat.first().unit)!!.toFloat()
                    secondValue =
                        UnitUtil.convertLengthValue(stat.last().thighsRight, stat.last().unit)!!.toFloat()
                }
                10 -> {
                    firstValue =
                        UnitUtil.convertLengthValue(stat.first().calvesLeft, stat.first().unit)!!.toFloat()
                    secondValue =
                        UnitUtil.convertLengthValue(stat.last().calvesLeft, stat.last().unit)!!.toFloat()
                }
                11 -> {
                    firstValue =
                        UnitUtil.convertLengthValue(stat.first().calvesRight, stat.first().unit)!!.toFloat()
                    secondValue =
                        UnitUtil.convertLengthValue(stat.last().calvesRight, stat.last().unit)!!.toFloat()
                }
                12 -> {
                    firstValue =
                        UnitUtil.convertLengthValue(stat.first().height, stat.first().unit)!!.toFloat()
                    secondValue =
                        UnitUtil.convertLengthValue(stat.last().height, stat.last().unit)!!.toFloat()
                }
            }

            // The sign is written separately and only the magnitude is formatted, so a negative
            // diff never shows a double minus. Example: first 80.5 and last 79.0 give diff 1.5 and
            // "+1.50 " plus the unit; swapped values give "-1.50 " plus the unit.
            val diff = firstValue - secondValue
            if (diff > 0) {
                map[stat.first().date_yyyyMM] = "+" + String.format("%.2f", diff) + " " + unitText
            } else if (diff < 0) {
                map[stat.first().date_yyyyMM] = "-" + String.format("%.2f", -diff) + " " + unitText
            } else {
                map[stat.first().date_yyyyMM] = "--"
            }
        }

        return map
    }

}
