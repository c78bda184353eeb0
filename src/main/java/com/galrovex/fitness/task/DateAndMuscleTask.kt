/*
 * Builds a map from each date in workout_log to the sorted, deduplicated muscle-group names of the
 * exercises logged that day. The code first collects the distinct dates. Then it queries each
 * date's action ids and types, and resolves each pair through TaskUtil.findExercise. Pairs that
 * resolve to null are skipped. Group names are localized through string resources when a resource
 * matches the lowercased group name; otherwise the raw name is used. TaskUtil.allExercises is
 * cleared after all lookups.
 */
package com.galrovex.fitness.task

import android.content.Context
import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.TaskUtil
import java.util.HashMap
import java.util.HashSet

class DateAndMuscleTask(val context: Context) : DataAsyncTask<HashMap<String, List<String>>>() {

    private val dbHelper = DBHelper(context)

    override fun doInBackground(vararg params: String): HashMap<String, List<String>> {
        val result = HashMap<String, List<String>>()
        val dates = ArrayList<String>()
        dbHelper.readableDatabase.rawQuery("SELECT DISTINCT date FROM workout_log", null).use { cursor ->
            if(cursor.moveToFirst()) {
                do {
                    dates.add(cursor.getString(0))
                } while(cursor.moveToNext())
            }
        }
        for(date in dates) {
            val values = HashSet<String>()
            // The date value is placed between quotes directly in the SQL text.
            dbHelper.readableDatabase.rawQuery("SELECT action_id, action_type FROM workout_log WHERE date='$date'", null).use { cursor ->
                if(cursor.moveToFirst()) {
                    do {
                        val actionId = cursor.getString(0)
                        val actionType = cursor.getString(1)
                        val exercise = TaskUtil.findExercise(actionId, actionType)
                        if(exercise != null) {
                            // A superset contributes both component groups, localized like a
                            // single exercise's, so a group is listed once. A null group throws.
                            if(exercise.actionType == 2) {
                                val ex1 = exercise.exercise1
                                val ex2 = exercise.exercise2
                                if(ex1 != null) values.add(ResourceUtil.getString(context, ex1.group!!.toLowerCase(), ex1.group)!!)
                                if(ex2 != null) values.add(ResourceUtil.getString(context, ex2.group!!.toLowerCase(), ex2.group)!!)
                            } else {
                                // getIdentifier returns 0 when there is no string resource with
                                // that lowercased name. In that case the raw group is added.
                                var rid = context.resources.getIdentifier(exercise.group!!.toLowerCase(), "string", context.packageName)
                                if(rid > 0) {
                                    values.add(context.getString(rid))
                                } else {
                                    values.add(exercise.group!!)
                                }
                            }
                        }
                    } while(cursor.moveToNext())
                }
            }
            // A HashSet removes duplicate groups, and sorted returns a new list in natural String
            // order. A date whose actions all fail to resolve maps to an empty list.
            result[date] = values.sorted()
        }
        // Clears the shared field only after every date has been processed.
        TaskUtil.allExercises = null
        dbHelper.close()
        return result
    }

}
