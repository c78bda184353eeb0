/*
 * Reads every workout_log row in time order, attaches each row's exercise and groups the rows by
 * date. Each date becomes one MainListLogModel, with a line per exercise and totals for the day.
 * The sorted rows then give three views: the flat list, a month per row and the rows grouped per
 * month.
 */
package com.galrovex.fitness.task

import android.content.Context
import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.ExerciseLog
import com.galrovex.fitness.model.MainListDateSortComparator
import com.galrovex.fitness.model.MainListLogModel
import com.galrovex.fitness.model.MainListSubModel
import com.galrovex.fitness.model.ResultData
import com.galrovex.fitness.utils.TaskUtil
import com.galrovex.fitness.utils.UnitUtil

/**
 * The workout history: one row per logged day, newest first, with its sets, volume, cardio minutes
 * and one line per exercise; also the rows' months and the rows grouped by month.
 */
class ResultListTask(val context: Context) : DataAsyncTask<ResultData>() {

    override fun doInBackground(vararg params: String?): ResultData {
        val byDate = HashMap<String, ArrayList<ExerciseLog>>()
        val dbHelper = DBHelper(context)
        TaskUtil.allExercises = null
        dbHelper.readableDatabase.rawQuery("SELECT * FROM workout_log ORDER BY time", null).use {
            while (it.moveToNext()) {
                val log = TaskUtil.parseExerciseLogFromCursor(it)
                // Rows whose exercise can't be found are skipped, and date must be non-null.
                log.exercise = TaskUtil.findExercise(log.eid.toString(), log.actionType.toString()) ?: continue
                byDate.getOrPut(log.date!!) { ArrayList() }.add(log)
            }
        }
        dbHelper.close()

        val rows = byDate.map { (date, logs) ->
            val row = MainListLogModel()
            row.date = date
            row.yearMonth = date.substring(0, 6)
            row.subList = ArrayList()
            var sets = 0
            var volume = 0.0
            var duration = 0.0
            // Cardio sums the minutes (kept in the weight column) and the metres. Other exercises
            // add their sets and volume, and cardio sets are not counted in totalSets.
            logs.groupBy { it.exercise!! }.forEach { (exercise, exerciseLogs) ->
                val sub = MainListSubModel(exercise)
                sub.sets = exerciseLogs.size
                if (exercise.isCardio) {
                    val minutes = exerciseLogs.sumOf { it.weight.toDoubleOrNull() ?: 0.0 }
                    val metres = exerciseLogs.sumOf { it.distance?.toDoubleOrNull() ?: 0.0 }
                    sub.duration = format(minutes)
                    // A distance line only appears when some distance was entered.
                    if (metres > 0) sub.distance = format(metres)
                    duration += minutes
                    row.containsCardio = true
                } else {
                    sets += exerciseLogs.size
                    volume += exerciseLogs.sumOf { volumeOf(it) }
                }
                row.subList!!.add(sub)
            }
            row.totalSets = sets.toString()
            // the list shows this without its last digit, i.e. with one decimal
            row.volumes = String.format("%.2f", volume)
            row.totalDuration = format(duration)
            row
        }.sortedWith(MainListDateSortComparator())

        val result = ResultData()
        result.sortedLogList = ArrayList(rows)
        // There is one month per row, not per distinct month. Rows A and B in one month and C in
        // the next give [m1, m1, m2] and sections [[A, B], [C]], with the LinkedHashMap keeping
        // the sorted order.
        result.sectionHeaders = rows.mapTo(ArrayList()) { it.yearMonth!! }
        result.sectionedLogList = rows.groupByTo(LinkedHashMap()) { it.yearMonth!! }.values.mapTo(ArrayList()) { ArrayList(it) }
        return result
    }

    /** Weight (in the user's unit) times reps; a superset adds its two halves, cardio halves add nothing. */
    private fun volumeOf(log: ExerciseLog): Double {
        val exercise = log.exercise!!
        val parts = if (exercise.actionType == 2) listOf(exercise.exercise1, exercise.exercise2) else listOf(exercise)
        val weights = log.weight.split(";")
        val reps = log.reps.split(";")
        // A superset with height "20;30", reps "10;8" and two non-cardio parts gives 20×10 + 30×8
        // = 440 after unit conversion. A value that is not a number counts as 0.
        return parts.indices.sumOf { i ->
            if (parts[i] == null || parts[i]!!.isCardio) 0.0
            else (UnitUtil.convertWeightValue(weights[i], log.unit)?.toDoubleOrNull() ?: 0.0) * (reps[i].toDoubleOrNull() ?: 0.0)
        }
    }

    /**
     * Whole numbers lose their decimals and others keep one: 30.0 gives "30" and 7.34 gives "7.3".
     */
    private fun format(value: Double) = if (value % 1 == 0.0) value.toLong().toString() else String.format("%.1f", value)
}
