/*
 * Base for chart widgets, where type and subType select string keys; WidgetPerWeek, WidgetExercise
 * and WidgetBody fix type at 0, 1 and 2, each with subType 0.
 */
package com.galrovex.fitness.model

import com.github.mikephil.charting.charts.CombinedChart

open class Widget(var type : Int, var subType : Int) {
    var dbId : String? = null
    //chart
    var chart : CombinedChart? = null

    fun stringForSubType() : String {
        // Any subType other than 0–2 keeps this default, for example 3 gives "maxReps".
        var stringForSubType = "maxReps"
        when(subType) {
            0 -> {
                stringForSubType = "maxDuration"
            }
            1 -> {
                stringForSubType = "maxWeight"
            }
            2 -> {
                stringForSubType = "totalVolume"
            }
        }
        return stringForSubType
    }

    fun stringForType() : String {
        // Type 2, which WidgetBody uses, is not matched and keeps "measurements".
        var stringForType = "measurements"
        when(type) {
            0 -> {
                stringForType = "workoutsPerWeek"
            }
            1 -> {
                stringForType = "exercise"
            }
        }
        return stringForType
    }

}
