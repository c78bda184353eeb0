/*
 * Saves one log row built from the constructor values and the two optional multi-action fields,
 * which callers set before running the task. It first updates the row whose id matches and, when
 * none does, inserts the same values with conflict replacement. A successful write returns the
 * reloaded logs for the saved date; otherwise it returns an empty list.
 */
package com.galrovex.fitness.task

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.galrovex.fitness.model.ExerciseLog

// Updates a log, inserting it when no row was updated
class ExerciseLogUpdateTask(context: Context, private val id: Int, private val eid: Int,
                            private val actionType: Int, private val weight: String,
                            private val reps: String, private val assist: Boolean,
                            private val date: String,
                            private val unit: String?, private val distance: String?)
    : ExerciseLogTask(context) {

    var multiActionIds: String? = null
    var multiActionTypes: String? = null

    override fun doInBackground(vararg params: String): List<ExerciseLog> {
        val values = ContentValues()
        values.put("action_id", eid)
        values.put("action_type", actionType)
        values.put("height", weight)
        values.put("reps", reps)
        values.put("assist", if (assist) 1 else 0)
        values.put("unit", unit)
        values.put("date", date)
        values.put("multi_action_ids", multiActionIds)
        values.put("multi_action_types", multiActionTypes)
        // A null or empty distance is stored as an empty string rather than NULL.
        if (distance.isNullOrEmpty()) values.put("distance", "")
        else values.put("distance", distance)
        // An id of -1 marks a new log, which gets the current time in milliseconds for ordering;
        // updates keep the stored time.
        if (id == -1) values.put("time", System.currentTimeMillis().toString())
        var result = dbHelper.writableDatabase.update("workout_log", values,
                "id=?", arrayOf(id.toString())).toLong()
        if (result == 0L) {
            result = dbHelper.writableDatabase.insertWithOnConflict("workout_log", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
        // update returns the count of changed rows and insert returns the new row id or -1, so any
        // value at or below zero means nothing was written.
        return if (result <= 0) ArrayList()
        else queryLogForDate(date)
    }
}
