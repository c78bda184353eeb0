/*
 * ExerciseLog is one logged set, and its setters copy the set into one or two Android text fields,
 * plus the matching unit labels. When the attached exercise has actionType 2, the stored strings
 * are split on ";". Part 0 goes to the views for exercise1 and part 1 to the views for exercise2.
 * Exercises in the "Cardio" group show raw values labelled "min" and "cal". Other groups get their
 * weight converted by UnitUtil and an empty reps label. The exercise field must be set before the
 * setters are called, or every setter takes the single-exercise path.
 */
package com.galrovex.fitness.model

import android.widget.EditText
import android.widget.TextView
import com.galrovex.fitness.utils.UnitUtil

// For superset logs (actionType 2) weight, reps and distance hold both exercises' values separated by ";".
class ExerciseLog(val id: Int, val eid: Int , val actionType: Int,  val weight: String, val reps: String, val assist: Boolean,  val unit: String?, val date :String?, val time: String?, val distance: String?) {
    /**
     * Set after construction. While it is null, each setter uses the single-exercise branch and
     * treats the entry as non-Cardio.
     */
    var exercise: Exercise? = null
    var index = 1

    var multi_action_ids = ""
    var multi_action_types = ""

    fun setWeight(et_weight: EditText, et_weight_2: EditText) {
        if (exercise != null && exercise!!.actionType == 2) {
            // Expects at least two parts whenever exercise2 is set. For example, "20;8" puts "20"
            // in the first field and "8" in the second, each converted unless its exercise is
            // Cardio.
            val split_weight = weight.split(";")
            if (exercise!!.exercise1 != null) {
                // Cardio weight is a duration and is shown unconverted. Other groups are converted
                // from the stored unit by UnitUtil.
                if ("Cardio" == exercise!!.exercise1!!.group)
                    et_weight.setText(split_weight[0])
                else
                    et_weight.setText(UnitUtil.convertWeightValue(split_weight[0], unit))
            }

            if (exercise!!.exercise2 != null) {
                if ("Cardio" == exercise!!.exercise2!!.group)
                    et_weight_2.setText(split_weight[1])
                else
                    et_weight_2.setText(UnitUtil.convertWeightValue(split_weight[1], unit))
            }
        } else {
            // The safe call makes a null exercise compare unequal, so the weight is converted.
            if ("Cardio" ==  exercise?.group)
                et_weight.setText(weight);
            else
                et_weight.setText(UnitUtil.convertWeightValue(weight, unit))
        }
    }

    fun setWeightUnit(et_weight: TextView, et_weight_2: TextView) {
        // Mirrors the branching of setWeight, so each label matches the kind of value placed in
        // the field beside it.
        if (exercise != null && exercise!!.actionType == 2) {
            if (exercise!!.exercise1 != null) {
                if ("Cardio" == exercise!!.exercise1!!.group)
                    et_weight.setText("min")
                else
                    et_weight.setText(UnitUtil.getWeightUnit())
            }

            if (exercise!!.exercise2 != null) {
                if ("Cardio" == exercise!!.exercise2!!.group)
                    et_weight_2.setText("min")
                else
                    et_weight_2.setText(UnitUtil.getWeightUnit())
            }
        } else {
            if ("Cardio" ==  exercise?.group)
                et_weight.setText("min")
            else
                et_weight.setText(UnitUtil.getWeightUnit())
        }
    }

    fun setReps(et_reps: EditText, et_reps_2: EditText) {
        if (exercise != null && exercise!!.actionType == 2) {
            // Reps are never unit-converted; the halves are placed as stored.
            val split_reps = reps.split(";")
            if (exercise!!.exercise1 != null) {
                et_reps.setText(split_reps[0])
            }

            if (exercise!!.exercise2 != null) {
                et_reps_2.setText(split_reps[1])
            }
        } else {
            et_reps.setText(reps)
        }
    }

    fun setRepsUnit(et_reps: TextView, et_reps_2: TextView) {
        if (exercise != null && exercise!!.actionType == 2) {
            if (exercise!!.exercise1 != null) {
                // Cardio uses the reps slot for calories, so only Cardio exercises get a label
                // there.
                if ("Cardio" == exercise!!.exercise1!!.group)
                    et_reps.setText("cal")
                else
                    et_reps.setText("")
            }

            if (exercise!!.exercise2 != null) {
                if ("Cardio" == exercise!!.exercise2!!.group)
                    et_reps_2.setText("cal")
                else
                    et_reps_2.setText("")
            }
        } else {
            if ("Cardio" ==  exercise?.group)
                et_reps.setText("cal")
            else
                et_reps.setText("")
        }
    }

    fun setDistance(et_distance: EditText, et_distance_2: EditText) {
        if (exercise != null && exercise!!.actionType == 2) {
            // Null or empty distance clears both fields.
            if (distance.isNullOrEmpty()) {
                et_distance.setText("")
                et_distance_2.setText("")
            } else {
                val split_distance = distance.split(";")
                // A single-part distance clears both fields rather than filling one. "-" marks a
                // missing half, so "5;-" shows "5" and an empty second field.
                if (split_distance.size > 1) {
                    et_distance.setText(if (split_distance[0] == "-") "" else split_distance[0])
                    et_distance_2.setText(if (split_distance[1] == "-") "" else split_distance[1])
                } else {
                    et_distance.setText("")
                    et_distance_2.setText("")
                }
            }
        } else {
            // Non-superset logs show the stored distance directly, which may be null.
            et_distance.setText(distance)
        }
    }

    /**
     * Raw stored weights with no unit conversion; a weight without ";" yields a one-element list.
     */
    val weights: List<String> get() {
        return weight.split(";")
    }

    /**
     * Always returns two entries, with "-" and missing distance mapped to "0". For example,
     * "3.2;-" gives ["3.2", "0"]. Unlike setDistance, it does not check the part count.
     */
    val distances: List<String> get() {
        if (distance.isNullOrEmpty()) {
            return listOf("0", "0")
        } else {
            val split = distance.split(";")
            return listOf( if (split[0] == "-") "0" else split[0],
                    if (split[1] == "-") "0" else split[1] )
        }
    }

    val repsList: List<String> get() {
        return reps.split(";")
    }
}
