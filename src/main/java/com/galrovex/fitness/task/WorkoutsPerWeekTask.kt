/*
 * Fetches the workouts-per-week rows from StatUtil in doInBackground and returns them unchanged as
 * lists of strings.
 */
package com.galrovex.fitness.task

import android.content.Context

import com.galrovex.fitness.utils.StatUtil

class WorkoutsPerWeekTask(val context: Context) : DataAsyncTask<ArrayList<List<String>>>() {

    override fun doInBackground(vararg p0: String?): ArrayList<List<String>> {
        return StatUtil.workoutsPerWeek(context)
    }

}
