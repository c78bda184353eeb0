/*
 * The delete mode comes from params[0]. After the delete, the log list for the affected date is
 * reloaded through the inherited queryLogForDate.
 */
package com.galrovex.fitness.task

import android.content.Context

import com.galrovex.fitness.model.ExerciseLog

// Deletes logs by log id, by date, or by exercise and date
class ExerciseLogDeleteTask(context: Context) : ExerciseLogTask(context) {

    companion object {
        const val DELETE_BY_LOG_ID = "by log in"
        const val DELETE_BY_DATE = "by date"
        const val DELETE_BY_EXERCISE_AND_DATE = "by exercise and date"
    }

    override fun doInBackground(vararg params: String): List<ExerciseLog> {
        val deleteType = params[0]
        return when (deleteType) {
            // params[1] is the row id and params[2] the date whose logs are reloaded.
            DELETE_BY_LOG_ID -> {
                dbHelper.writableDatabase
                        .delete("workout_log", "id=?", arrayOf(params[1]))
                queryLogForDate(params[2])
            }
            // Every log for the date is gone, so an empty list is returned without a reload.
            DELETE_BY_DATE -> {
                dbHelper.writableDatabase
                        .delete("workout_log", "date=?", arrayOf(params[1]))
                ArrayList()
            }
            // params[1] to params[3] are the action id, action type and date, in that order.
            DELETE_BY_EXERCISE_AND_DATE -> {
                dbHelper.writableDatabase
                        .delete("workout_log", "action_id=? AND action_type=? AND date=?",
                                arrayOf(params[1], params[2], params[3]))
                queryLogForDate(params[3])
            }
            else -> {
                ArrayList()
            }
        }
    }

}
