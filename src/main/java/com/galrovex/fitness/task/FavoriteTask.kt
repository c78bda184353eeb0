/*
 * Toggles or checks one favorite, identified by action id and action type, in the
 * exercise_favorites table. Callers pass the flow constant, then the action id, then the action
 * type. The Boolean result reports whether a row was changed or, for QUERY, whether a matching row
 * exists. The database is closed before each return.
 */
package com.galrovex.fitness.task

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.galrovex.fitness.DBHelper

class FavoriteTask(context: Context) : DataAsyncTask<Boolean>() {

    /**
     * Flow names, expected in params[0].
     */
    companion object {
        const val INSERT_OR_DELETE = "insert_or_delete"
        const val QUERY = "query"
    }

    private val dbHelper = DBHelper(context)

    override fun doInBackground(vararg params: String?): Boolean {
        dbHelper.apply {
            val db = writableDatabase

            // Any flow other than the two constants skips the when and returns false, since id
            // stays 0.
            val flow = params[0]
            val actionId = params[1]
            val actionType = params[2]
            var id = 0L

            when (flow) {
                INSERT_OR_DELETE -> {
                    db.rawQuery("SELECT * FROM exercise_favorites WHERE action_id=? AND action_type=?", arrayOf(actionId, actionType))?.use {
                        // An existing match is removed, so calling this twice restores the
                        // original state. Delete returns the number of rows removed, so removing
                        // one row gives id 1 and a true result.
                        if (it.count > 0) {
                            id = db.delete("exercise_favorites", "action_id=? AND action_type=?", arrayOf(actionId, actionType)).toLong()
                        } else {
                            val contentValue = ContentValues().apply {
                                put("action_id", actionId)
                                put("action_type", actionType!!.toInt())
                            }

                            // 利用 update() 更新資料
                            var fixedId = db.update("exercise_favorites", contentValue, "action_id=? AND action_type=?", arrayOf(actionId, actionType)).toLong()

                            // 當 update() 更新不到資料時，再改用 insertWithOnConflict() 執行插入資料
                            if (fixedId == 0L) {
                                // insertWithOnConflict returns the new row id, or -1 on failure,
                                // and -1 makes the result false.
                                fixedId = db.insertWithOnConflict("exercise_favorites", null, contentValue, SQLiteDatabase.CONFLICT_REPLACE)
                            }

                            id = fixedId
                        }

                        db.close()

                        return id > 0
                    }
                }
                QUERY -> {
                    db.rawQuery("SELECT * FROM exercise_favorites WHERE action_id=? AND action_type=?", arrayOf(actionId, actionType))?.use {
                        val exists = it.count > 0
                        db.close()

                        return exists
                    }
                }
            }

            db.close()

            return id > 0
        }
    }

}
