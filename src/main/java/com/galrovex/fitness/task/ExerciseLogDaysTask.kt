/*
 * Collects the date column of each workout_log row into a set of distinct strings, closing the
 * database helper after the query.
 */
package com.galrovex.fitness.task

import android.content.Context
import com.galrovex.fitness.DBHelper

open class ExerciseLogDaysTask(context: Context) : DataAsyncTask<Set<out String>>() {

    protected val dbHelper: DBHelper = DBHelper(context)

    protected override fun doInBackground(vararg params: String): Set<String> {
        val exerciseDays = HashSet<String>()
        dbHelper.getReadableDatabase().rawQuery("SELECT date FROM workout_log", null).use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    // Null dates become an empty string, so all such rows share one entry.
                    exerciseDays.add(cursor.getString(cursor.getColumnIndex("date")) ?: "")
                } while (cursor.moveToNext())
            }
        }
        dbHelper.close()
        return exerciseDays
    }
}
