/*
 * Reads, adds and deletes rows of the SQLite "widgets" table through DBHelper and turns them into
 * Widget objects. The first string parameter picks the action. After an add or delete the whole
 * table is read again, so each action ends by returning the current widget list. Rows become
 * WidgetPerWeek, WidgetExercise or WidgetBody according to their integer type column, and inserts
 * write that same column from the widget's type.
 */
package com.galrovex.fitness.task

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.Widget
import com.galrovex.fitness.model.WidgetBody
import com.galrovex.fitness.model.WidgetExercise
import com.galrovex.fitness.model.WidgetPerWeek
import com.galrovex.fitness.utils.TaskUtil

class WidgetTask(
    val context: Context,
    val widget: Widget?) : ActionDataTask<List<Widget>>(context) {

    /**
     * message types
     */
    companion object {
        /**
         * Action names passed as the first parameter; any other value returns an empty list
         * without touching the database.
         */
        const val QUERY = "query"
        const val ADD = "add"
        const val DELETE = "delete"
    }

    private val dbHelper = DBHelper(context)

    /**
     * When widget is null, ADD and DELETE write nothing but still return the freshly read list.
     */
    override fun doInBackground(vararg params: String?): List<Widget> {
        when(params[0]) {
            QUERY -> return queryWidgets()
            ADD -> {
                insertWidget()
                return queryWidgets()
            }
            DELETE -> {
                deleteWidget()
                return queryWidgets()
            }
            else -> return arrayListOf()
        }
    }

    private fun queryWidgets(): List<Widget> {
        var widgets = arrayListOf<Widget>()
        dbHelper.readableDatabase.rawQuery(
            "SELECT * FROM widgets",
            null).use { cursor ->

            if (cursor.moveToFirst()) {
                do {
                    // Rows whose type is not 0, 1 or 2 match no branch and are left out of the
                    // result.
                    val type = cursor.getInt(cursor.getColumnIndex("type"))
                    val id = cursor.getString(cursor.getColumnIndex("id"))

                    // widget type stored in the "type" column
                    when(type) {
                        0 -> {
                            val widget = WidgetPerWeek()
                            widget.dbId = id
                            widgets.add(widget)
                        }
                        1 -> {
                            val widget = WidgetExercise()
                            widget.dbId = id
                            val exerciseType = cursor.getInt(cursor.getColumnIndex("subType"))
                            widget.subType = exerciseType
                            val exerciseId = cursor.getInt(cursor.getColumnIndex("exercise_id"))
                            val exerciseFilterType = cursor.getInt(cursor.getColumnIndex("exercise_type"))
                            // Every loaded exercise is scanned without stopping, so if several
                            // share the id and action type the last one is kept; with no match,
                            // exercise is not assigned here.
                            for (e in TaskUtil.loadAllExercises(context)) {
                                if (e.id == exerciseId && e.actionType == exerciseFilterType) {
                                    widget.exercise = e
                                }
                            }
                            widgets.add(widget)
                        }
                        2 -> {
                            val widget = WidgetBody()
                            widget.dbId = id
                            val bodyTypeId = cursor.getInt(cursor.getColumnIndex("body_part_type"))
                            widget.bodyTypeId = bodyTypeId
                            widgets.add(widget)
                        }
                    }
                } while (cursor.moveToNext())
            }
        }
        // The helper is closed after the cursor; the add and delete paths close their writable
        // database before this query opens the readable one.
        dbHelper.close()

        // The list comes back in the reverse of the cursor's row order, and the query has no ORDER
        // BY.
        return widgets.reversed()
    }

    private fun insertWidget() {
        if (widget == null) {
            return
        }
        val db = dbHelper.writableDatabase
        val values = ContentValues()
        values.put("type", widget.type)
        values.put("subType", widget.subType)
        values.put("type_name", widget.stringForType())

        // Exercise and body widgets add their own columns; a WidgetExercise without an exercise
        // puts nulls for exercise_id and exercise_type.
        if (widget is WidgetExercise) {
            values.put("exercise_id", widget.exercise?.id)
            values.put("exercise_type", widget.exercise?.actionType)
            values.put("subType_name", widget.stringForSubType())
        }
        else if (widget is WidgetBody) {
            values.put("body_part_type", widget.bodyTypeId)
            values.put("body_part_name", widget.stringForBodyPart())
        }

        // On a constraint conflict the existing row is replaced instead of the insert failing.
        db.insertWithOnConflict("widgets", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        db.close()
    }

    private fun deleteWidget() {
        if (widget == null) {
            return
        }
        val db = dbHelper.writableDatabase
        // Deletes by the dbId that queryWidgets copied from the id column.
        db.delete("widgets", "id=?", arrayOf(widget.dbId))
        db.close()
    }

}
