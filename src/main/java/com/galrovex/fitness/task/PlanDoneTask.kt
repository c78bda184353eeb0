/*
 * Records a completed plan, or counts how often one was completed, chosen by the first param.
 * INSERT writes whatever the caller put in values into plan_done, replacing any conflicting row.
 * It returns the row id as an Int, or -1 on failure. QUERY_COUNT counts rows matching pid from
 * params[1] and ptype from params[2], and any other command returns 0.
 */
package com.galrovex.fitness.task

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.galrovex.fitness.DBHelper

class PlanDoneTask(context: Context) : ActionDataTask<Int>(context) {
    var values =  ContentValues()
    private val dbHelper = DBHelper(context)

    companion object {
        const val INSERT = "insert"
        const val QUERY_COUNT = "query count"
    }

    override fun doInBackground(vararg params: String?): Int {
        val db = dbHelper.writableDatabase
        var ret = 0
        when(params[0]) {
            INSERT -> {
                ret = db.insertWithOnConflict("plan_done", null, values, SQLiteDatabase.CONFLICT_REPLACE).toInt()
            }
            QUERY_COUNT -> {
                val query = "SELECT COUNT(*) FROM plan_done WHERE pid=? AND ptype=?"
                ret = db.rawQuery(query, arrayOf(params[1].toString(), params[2].toString())).use { c ->
                    if (c.moveToFirst()) c.getInt(0) else 0
                }
            }
        }
        return ret
    }
}
