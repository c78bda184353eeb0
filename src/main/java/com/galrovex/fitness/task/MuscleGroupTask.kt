/*
 * Loads every row of the groups table into MuscleGroup objects, in cursor order. initDBIfNotExists
 * runs first so that dbFile exists before it is opened read-only. The cursor and database are
 * closed before the list is returned, and the list is empty if the table has no rows.
 */
package com.galrovex.fitness.task

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.galrovex.fitness.model.MuscleGroup

class MuscleGroupTask(context: Context) : ActionDataTask<List<MuscleGroup>>(context) {
    override fun doInBackground(vararg params: String?): List<MuscleGroup> {
        initDBIfNotExists()
        val groups : MutableList<MuscleGroup> = ArrayList()
        val db = SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
        val cursor: Cursor? = db.rawQuery("SELECT * FROM groups", null)
        if (cursor!= null) {
            if (cursor.moveToFirst()) {
                do {
                    val id: Int = cursor.getInt(cursor.getColumnIndex("id"))
                    val group = cursor.getString(cursor.getColumnIndex("group"))
                    val name = cursor.getString(cursor.getColumnIndex("name"))
                    val icon = cursor.getString(cursor.getColumnIndex("icon"))
                    // The last argument is always 0 here.
                    val muscleGroup = MuscleGroup(id, group, name, icon, 0);
                    groups.add(muscleGroup)
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        db.close()
        return groups;
    }
}
