/*
 * Loads all logs of one date and attaches each to its exercise. It returns them grouped by
 * exercise, with a 1-based position inside each group. Subclasses call queryLogForDate after
 * changing rows to get the refreshed list, and it closes the shared helper when it finishes.
 */
package com.galrovex.fitness.task

import android.content.Context

import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.ExerciseLog
import com.galrovex.fitness.utils.TaskUtil

open class ExerciseLogTask(context: Context) : ActionDataTask<List<ExerciseLog>>(context) {

    protected val dbHelper: DBHelper

    init {
        dbHelper = DBHelper(context)
    }

    /**
     * params[0] is the date string, matched exactly against the date column.
     */
    override fun doInBackground(vararg params: String): List<ExerciseLog> {
        return queryLogForDate(params[0])
    }

    protected fun queryLogForDate(dateStr: String) : List<ExerciseLog> {
        initDBIfNotExists()
        // keys records exercise keys in first-seen order, and that order sets the order of the
        // groups; logs inside a group keep the time order of the query.
        val keys = ArrayList<String>()
        val exerciseMap = HashMap<String, Exercise?>()
        val logMap = LinkedHashMap<String, ArrayList<ExerciseLog>>()
        val list = ArrayList<ExerciseLog>()

        // load logs
        dbHelper.readableDatabase.rawQuery (
                "SELECT * FROM workout_log WHERE date=? ORDER BY time", arrayOf(dateStr)
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    val log = TaskUtil.parseExerciseLogFromCursor(cursor)

                    // load exercise info
                    val eid = log.eid
                    val type = log.actionType
                    // The key joins id and type because the same id can appear under different
                    // action types.
                    val key = "$eid;$type"
                    var exercise = exerciseMap[key]
                    // An exercise the lookup can't find (a removed custom one) is kept as null,
                    // so it too is looked up and listed once.
                    if (!exerciseMap.containsKey(key)) {
                        exercise = TaskUtil.findExercise(eid.toString(), type.toString())
                        exerciseMap[key] = exercise
                        keys.add(key)
                    }
                    log.exercise = exercise

                    // add to map
                    if (!logMap.containsKey(key) || logMap[key]!!.isEmpty()) {
                        logMap[key] = ArrayList()
                    }
                    logMap[key]!!.add(log)
                } while (cursor.moveToNext())
            }
        }

        // transform logs
        for (key in keys) {
            // Example: logs at times A (bench), B (squat) and C (bench) come out as bench 1, bench
            // 2, squat 1.
            val ary = logMap.getValue(key)
            // assign index
            var index = 1
            for (log in ary) {
                log.index = index
                index++
            }
            list.addAll(ary)
        }

        dbHelper.close()

        return list
    }
}
