/*
 * Saves or deletes one user-built plan in the custom_plans table, chosen by the command in the
 * first param. Saving writes the builder's fields, fixed defaults for the other columns and a
 * fresh timestamp. It first tries an update of the row with builder.id and inserts when no row
 * matched. The result is true when a row was updated, inserted or deleted, and any other command
 * returns false.
 */
package com.galrovex.fitness.task

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.PlanForBuilder

class PlanCustomTask(
    context: Context,
    val builder: PlanForBuilder
) : DataAsyncTask<Boolean>() {
    private val dbHelper = DBHelper(context)
    var newId = -1

    companion object {
        const val INSERT_OR_UPDATE = "insert_or_update"
        const val DELETE = "delete"
    }

    override fun doInBackground(vararg params: String?): Boolean {
        val db = dbHelper.writableDatabase
        return when (params[0]) {
            INSERT_OR_UPDATE -> {
                val values = ContentValues()
                values.put("name", builder.name)
                values.put("desc", builder.desc)
                values.put("image", "")
                values.put("type", 10)
                values.put("sub_type", "")
                values.put("period", "1")
                values.put("exercises", builder.exercises)
                values.put("headers", "")
                values.put("reps_list", builder.repsStr)
                values.put("time", System.currentTimeMillis())

                // update returns the rows affected. On 0 the insert replaces any conflicting row
                // and returns the new row id or -1, so result > 0 covers both paths.
                var result = db.update("custom_plans", values, "id=?", arrayOf(builder.id)).toLong()
                if (result == 0L) {
                    result = db.insertWithOnConflict("custom_plans", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                }

                db.close()
                result > 0
            }
            DELETE -> {
                val result = db.delete("custom_plans", "id=?", arrayOf(builder.id)).toLong()
                db.close()
                result > 0
            }
            else -> false
        }
    }
}
