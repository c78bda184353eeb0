/*
 * Builds per-day chart series for one exercise from workout_log. It first reads the distinct log
 * dates in ascending order, then loads every log row for the same action id and type. For each
 * date it folds the matching logs into a volume, a heaviest weight and a highest rep count. The
 * result maps "volume", "maxWeight" and "maxReps" to lists of date-keyed string maps, one entry
 * per day in date order, or null when the exercise has no logs.
 */
package com.galrovex.fitness.task

import android.content.Context

import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.ExerciseLog
import com.galrovex.fitness.utils.TaskUtil
import com.galrovex.fitness.utils.UnitUtil

class ExerciseAnalysisTask(context: Context, val exercise: Exercise) : DataAsyncTask<Map<String, ArrayList<Map<String, String>>>>() {

    private val dbHelper: DBHelper

    init {
        dbHelper = DBHelper(context)
    }

    /**
     * params[0] is the action id and params[1] the action type, bound the same way in both
     * queries, so the days and the logs cover the same rows.
     */
    override fun doInBackground(vararg params: String): Map<String, ArrayList<Map<String, String>>>? {
        // get all unique days
        val days = ArrayList<String>()
        dbHelper.readableDatabase.rawQuery("SELECT DISTINCT date FROM " +
                "workout_log WHERE action_id=? AND action_type=? ORDER BY date ASC",
                arrayOf(params[0], params[1])).use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val day = cursor.getString(0)
                    days.add(day)
                } while (cursor.moveToNext())
            }
        }

        // total volume with all days
        val volumes = ArrayList<Map<String, String>>()
        val maxWeights = ArrayList<Map<String, String>>()
        val maxReps = ArrayList<Map<String, String>>()


        // load logs
        val logs = ArrayList<ExerciseLog>()
        dbHelper.readableDatabase.rawQuery("SELECT * FROM workout_log WHERE action_id=? AND action_type=?",
                arrayOf(params[0], params[1])).use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    logs.add(TaskUtil.parseExerciseLogFromCursor(cursor));
                } while (cursor.moveToNext())
            }
        }

        // With no logs there is nothing to chart, so the helper is closed before the null return,
        // just as on the normal path.
        if(logs.size == 0) {
            dbHelper.close()
            return null;
        }

        // Each day rescans the whole log list, so the work grows as days times logs.
        for (day in days) {
            var total = 0f
            var totalDistance = 0f
            var maxWeight = 0f
            var maxRep = 0
            for(log in logs) {
                val date = log.date
                val reps = log.reps
                val unit = log.unit
                val weight = log.weight
                if (day == date) {
                    // Strength weights are converted by unit, and a null conversion throws and
                    // ends the task; cardio values are used as stored. Example: 3 reps at a
                    // converted 20 add 60 to total.
                    val convertedWeight = if (exercise.isCardio) weight else UnitUtil.convertWeightValue(weight, unit) ?: throw NullPointerException()
                    total += if (exercise.isCardio) convertedWeight.toFloat() else reps.toFloat() * convertedWeight.toFloat()
                    maxWeight = maxOf(maxWeight, convertedWeight.toFloat())
                    if (exercise.isCardio) totalDistance += reps.toFloat()
                    else maxRep = maxOf(maxRep, reps.toInt())
                }
            }
            // Cardio volume reports the summed reps as distance instead of total; both are
            // formatted to two decimals, so 60 becomes "60.00".
            if (exercise.isCardio) {
                volumes.add(mapOf("date" to day, "total" to String.format("%.2f", totalDistance)))
            } else {
                volumes.add(mapOf("date" to day, "total" to String.format("%.2f", total)))
            }
            maxWeights.add(mapOf("date" to day, "weight" to maxWeight.toString()))
            maxReps.add(mapOf("date" to day, "reps" to maxRep.toString()))
        }

        dbHelper.close()
        return mapOf("volume" to volumes, "maxWeight" to maxWeights, "maxReps" to maxReps)
    }
}
