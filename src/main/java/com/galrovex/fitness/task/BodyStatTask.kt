/*
 * Reads body-measurement log rows whose chosen column holds a value and turns each row into a
 * BodyStat, newest first. The column name arrives as the first task parameter and goes into the
 * SQL text itself. Every column is read as a string, with null replaced by an empty string. Date
 * and time values that contain a dot are rescaled to whole milliseconds before the date is
 * formatted into a year-month label. The helper's connection is closed once the rows are read.
 */
package com.galrovex.fitness.task

import android.content.Context
import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.BodyStat
import com.galrovex.fitness.utils.CalendarUtil
import java.text.DecimalFormat
import java.util.Date

/**
 * Open, with a protected helper and query method, so subclasses can reuse queryBodyStats with
 * their own column names.
 */
open class BodyStatTask(context: Context) : DataAsyncTask<List<BodyStat>>() {
    protected val dbHelper = DBHelper(context)

    override fun doInBackground(vararg params: String): List<BodyStat>? {
        // Only the first parameter is used. Calling execute with no parameters throws here.
        return queryBodyStats(params[0])
    }

    protected fun queryBodyStats(bodyPart: String?): List<BodyStat> {
        val data = ArrayList<BodyStat>()
        val columnName = bodyPart
        val db = dbHelper.readableDatabase
        // Keeps only rows where the column is neither NULL nor empty text, ordered by date
        // descending. The use block closes the cursor even if mapping a row throws.
        db.rawQuery("SELECT * FROM body_stats_log WHERE $columnName IS NOT NULL AND $columnName!='' ORDER BY date DESC", null).use { cursor ->
            if (cursor.moveToFirst()) {
                // Pattern "0" formats with no fraction digits, rounding half-even. For example,
                // "1.0004" becomes 1000.4, which formats as "1000".
                val decimalFormat = DecimalFormat("0")
                do {
                    val stats = BodyStat()
                    stats.id = cursor.getString(cursor.getColumnIndex("id"))?: ""
                    stats.name = cursor.getString(cursor.getColumnIndex("name"))?: ""
                    stats.gender = cursor.getString(cursor.getColumnIndex("gender"))?: ""
                    stats.age = cursor.getString(cursor.getColumnIndex("age"))?: ""
                    stats.height = cursor.getString(cursor.getColumnIndex("height"))?: ""
                    stats.weight = cursor.getString(cursor.getColumnIndex("weight"))?: ""
                    stats.fat = cursor.getString(cursor.getColumnIndex("fat"))?: ""
                    stats.chest = cursor.getString(cursor.getColumnIndex("chest"))?: ""
                    stats.waist = cursor.getString(cursor.getColumnIndex("waist"))?: ""
                    stats.hips = cursor.getString(cursor.getColumnIndex("hips"))?: ""
                    stats.bicepsLeft = cursor.getString(cursor.getColumnIndex("biceps_left"))?: ""
                    stats.bicepsRight = cursor.getString(cursor.getColumnIndex("biceps_right"))?: ""
                    stats.thighsLeft = cursor.getString(cursor.getColumnIndex("thighs_left"))?: ""
                    stats.thighsRight = cursor.getString(cursor.getColumnIndex("thighs_right"))?: ""
                    stats.calvesLeft = cursor.getString(cursor.getColumnIndex("calves_left"))?: ""
                    stats.calvesRight = cursor.getString(cursor.getColumnIndex("calves_right"))?: ""
                    stats.date = cursor.getString(cursor.getColumnIndex("date"))?: ""
                    stats.time = cursor.getString(cursor.getColumnIndex("time"))?: ""
                    stats.unit = cursor.getString(cursor.getColumnIndex("unit"))?: ""
                    stats.bmi = cursor.getString(cursor.getColumnIndex("bmi"))?: ""
                    // Fractional values are seconds; turn them into whole milliseconds
                    if(stats.date.contains(".")) {
                        stats.date = decimalFormat.format(stats.date.toDouble() * 1000).split(".")[0]
                    }
                    if(stats.time.contains(".")) {
                        stats.time = decimalFormat.format(stats.time.toDouble() * 1000).split(".")[0]
                    }
                    // The date must parse as a Long of epoch milliseconds. An empty date, which is
                    // what a NULL column becomes, makes toLong throw NumberFormatException.
                    stats.date_yyyyMM = CalendarUtil.format_yyyyMM.format(Date(stats.date.toLong()))
                    data.add(stats)
                } while (cursor.moveToNext())
            }
        }
        // Runs after the cursor is closed, so the helper is released only when all rows have been
        // read.
        dbHelper.close()
        return data
    }

}
