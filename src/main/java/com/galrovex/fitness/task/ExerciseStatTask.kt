/*
 * Summarises every log of one action id into one ExerciseStat per date, with the newest date
 * first. Rows arrive sorted by date, so consecutive rows with the same date fold into the current
 * stat, and a new stat starts when the date changes. Cardio logs sum the raw weight and reps;
 * other logs convert the weight by unit and add weight times reps plus a set count.
 */
package com.galrovex.fitness.task

import android.content.Context

import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.ExerciseStat
import com.galrovex.fitness.utils.UnitUtil

class ExerciseStatTask(context: Context) : DataAsyncTask<List<ExerciseStat>>() {

    private val dbHelper: DBHelper

    init {
        dbHelper = DBHelper(context)
    }

    override fun doInBackground(vararg params: String): List<ExerciseStat> {
        val stats = ArrayList<ExerciseStat>()
        // params[0] is the action id and params[1] the category. The query does not filter by
        // action type, so each stat takes the type of the row that opened its date.
        dbHelper.readableDatabase.rawQuery("SELECT * FROM workout_log WHERE action_id=?" +
                " ORDER BY date DESC", arrayOf(params[0])).use { cursor ->
            var last: ExerciseStat? = null
            if (cursor.moveToFirst()) {
                do {
                    // load value first
                    val actionId = cursor.getInt(cursor.getColumnIndex("action_id"))
                    val actionType = cursor.getInt(cursor.getColumnIndex("action_type"))
                    val weight = cursor.getFloat(cursor.getColumnIndex("height"))
                    val reps = cursor.getInt(cursor.getColumnIndex("reps"))
                    val unit = cursor.getString(cursor.getColumnIndex("unit")) ?: ""
                    val date = cursor.getString(cursor.getColumnIndex("date")) ?: ""

                    // construct a new stat item
                    if (last == null || last.date != date) {
                        last = ExerciseStat(actionId, actionType, date)
                        stats.add(last)
                    }

                    if ("Cardio" == params[1]) {
                        last.maxWeight = maxOf(last.maxWeight, weight)
                        last.totalWeight += weight
                        last.maxReps = maxOf(last.maxReps, reps)
                        last.totalReps += reps
                    } else {
                        // The weight is converted on both lines, and a null conversion throws.
                        // Example: 3 reps at a converted 20 add 60 to totalWeight and 3 to
                        // totalReps.
                        last.maxWeight = maxOf(last.maxWeight,
                                UnitUtil.convertWeightValue(weight.toString(), unit)?.toFloat()
                                        ?: throw NullPointerException())
                        last.totalWeight +=
                                (UnitUtil.convertWeightValue(weight.toString(), unit)?.toFloat()
                                        ?: throw NullPointerException()) * reps
                        last.maxReps = maxOf(last.maxReps, reps)
                        last.totalReps += reps
                        // totalSets is counted only in the non-cardio branch, so it stays at its
                        // initial value for cardio stats.
                        last.totalSets++
                    }
                } while (cursor.moveToNext())
            }
        }
        dbHelper.close()
        return stats
    }

}
