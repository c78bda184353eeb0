/*
 * Writes a list of prepared rows into workout_log, one insert per row with conflict replacement,
 * so a row that clashes on a unique key replaces the stored one; it then closes the helper and
 * returns true.
 */
package com.galrovex.fitness.task

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.galrovex.fitness.DBHelper

class ExerciseLogBatchTask(context: Context, val values: List<ContentValues>)
    : DataAsyncTask<Boolean>() {

    private val dbHelper: DBHelper

    init {
        dbHelper = DBHelper(context)
    }

    override fun doInBackground(vararg p0: String): Boolean {
        val database: SQLiteDatabase = dbHelper.writableDatabase
        for(item in values) {
            database.insertWithOnConflict("workout_log", null, item, SQLiteDatabase.CONFLICT_REPLACE)
        }
        dbHelper.close()
        return true
    }

}
