/*
 * Saves or soft-deletes one custom exercise, choosing the single-exercise or superset table from
 * its actionType. The first parameter selects the action. A save updates the row with the
 * exercise's id and inserts only when no row matched; after an insert, newId holds the new row id.
 * A delete removes the exercise's favourites entries and marks its row hidden. Every path closes
 * the database before returning.
 */
package com.galrovex.fitness.task

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.Exercise

class CustomTask(context: Context, val exercise: Exercise) : DataAsyncTask<Boolean>() {
    private val dbHelper = DBHelper(context)
    /**
     * Stays -1 unless this run inserted a row, so an update leaves it unchanged.
     */
    var newId: Int = -1

    companion object {
        const val INSERT_OR_UPDATE = "insert_or_update"
        const val DELETE = "delete"
    }

    override fun doInBackground(vararg params: String): Boolean {
        // actionType 1 picks custom_exercises. Any other value, not only 2, picks the superset
        // table.
        val tableName = if (exercise.actionType == 1) "custom_exercises" else "custom_superset_exercises"
        val db = dbHelper.writableDatabase
        var succeeded = false
        when(params[0]) {
            INSERT_OR_UPDATE -> {
                val cv = ContentValues()
                cv.put("musclegroup", exercise.group)
                cv.put("primary_muscle", exercise.primary)
                cv.put("secondary_muscle", exercise.secondary)
                cv.put("name", exercise.name)
                cv.put("icon", exercise.icon)
                cv.put("image", exercise.image)
                cv.put("description", exercise.desc)
                // Only superset rows carry the two component ids and types.
                if (exercise.actionType == 2) {
                    cv.put("exercise_1", exercise.exercise1Id)
                    cv.put("exercise_1_type", exercise.exercise1Type)
                    cv.put("exercise_2", exercise.exercise2Id)
                    cv.put("exercise_2_type", exercise.exercise2Type)
                }
                // update returns the number of changed rows. Zero means no row has this id, so the
                // code falls through to the insert.
                var num = db.update(tableName, cv, "id=?", arrayOf("${exercise.id}")).toLong()
                if (num == 0L) {
                    // one transaction keeps the insert and the query on one connection (WAL gives
                    // reads their own connections)
                    db.beginTransaction()
                    // Returns the new row id, or -1 on failure, which later leaves succeeded
                    // false.
                    num = db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE)
                    // With FROM, the query yields one row per table row, each holding the same
                    // last_insert_rowid value, so moveToLast reads that value from any of them.
                    db.rawQuery("SELECT last_insert_rowid() FROM $tableName", null).use { cursor ->
                        if (cursor.moveToLast()) {
                            newId = cursor.getInt(0)
                        }
                    }
                    db.setTransactionSuccessful()
                    // Commits because setTransactionSuccessful ran first.
                    db.endTransaction()
                }
                db.close()
                // Succeeds when the update changed at least one row, or when the insert returned a
                // positive row id.
                if (num > 0) {
                    succeeded = true
                }
            }
            // Favourites match on both id and action type. The exercise row is kept and flagged
            // isHidden=1. The result is true even when no rows matched.
            DELETE -> {
                db.delete("exercise_favorites",
                    "action_id=? AND action_type=?",
                    arrayOf("${exercise.id}", "${exercise.actionType}"))
                val cv = ContentValues()
                cv.put("isHidden", 1)
                db.update(tableName, cv, "id=?", arrayOf("${exercise.id}"))
                db.close()
                succeeded = true
            }
            else -> db.close()
        }
        return succeeded
    }
}
