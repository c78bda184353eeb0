/*
 * Inserts one body measurement into body_stats_log and returns the refreshed list for that body
 * part from queryBodyStats.
 */
package com.galrovex.fitness.task

import android.content.ContentValues
import android.content.Context
import com.galrovex.fitness.model.BodyStat

class BodyStatAddTask(
    context: Context, private val bodyPart: String?, private val value: String,
    private val date: String, private val unit: String
) : BodyStatTask(context) {

    override fun doInBackground(vararg params: String): List<BodyStat>? {
        val contentValues = ContentValues()
        // The body part name is used as the column name, so it must match a column of
        // body_stats_log; a null bodyPart becomes the column name "null".
        contentValues.put(bodyPart.toString(), value)
        contentValues.put("date", date)
        contentValues.put("unit", unit)
        contentValues.put("time", System.currentTimeMillis().toString())
        val id = dbHelper.writableDatabase.insert(
            "body_stats_log", null, contentValues)
        // insert returns -1 on failure, and in that case an empty list is returned instead of
        // querying again.
        if (id <= 0) return ArrayList()
        return queryBodyStats(bodyPart)
    }
}
