/*
 * Expands a Plan's encoded exercise text into Exercise copies that carry their planned reps and,
 * in multi-day plans, their day header. Each line is id-actionType, and its reps sit on the
 * matching line of repsStr as '-'-separated values. Multi-day plans separate days with ';' in
 * exercises and repsStr, and day headers with newlines. For example, days holding 3-1 and 5-1,
 * then 7-2, with headers Push and Pull, yield three exercises, the first two headed Push. Lines
 * whose exercise is not found are left out.
 */
package com.galrovex.fitness.task

import android.content.Context

import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.Plan
import com.galrovex.fitness.utils.ExerciseListUtil
import com.galrovex.fitness.utils.TaskUtil

import kotlin.math.min

class PlanDetailTask(context: Context, val plan: Plan) : ActionDataTask<List<Exercise>>(context) {

    override fun doInBackground(vararg params: String?): List<Exercise> {
        initDBIfNotExists()

        val ret = ArrayList<Exercise>()

        // single-day plan: one "id-actionType" entry per line
        if (plan.period == 1) {
            val actions = plan.exercises!!.split("\n")
            val repsList = plan.repsStr!!.split("\n")

            var idx = 0
            actions.forEach {
                val list = it.split("-")
                // a copy, so the cached exercise and other lines of the same exercise keep their reps
                val action = TaskUtil.findExercise(list[0], list[1])?.let(ExerciseListUtil::deepCopy)
                action?.let {
                    val reps = repsList[idx].split("-")
                    action.repsListForPlan = ArrayList<String>(reps)
                    ret.add(action)
                }
                // Advanced even when the lookup fails, which keeps actions and repsList aligned
                // line by line.
                ++idx
            }
        } else {
            val days = plan.exercises!!.split(";")
            val daysReps = plan.repsStr!!.split(";")
            val dayHeaders = plan.headers!!.split("\n")

            // Only days that have a header are read.
            for (idx in 0..(min(days.size, dayHeaders.size))-1) {
                val dayActions = days[idx].split("\n")
                val dayActionsReps = daysReps[idx].split("\n")
                for (actionIdx in 0..(dayActions.size - 1)) {
                    val list = dayActions[actionIdx].split("-")
                    val action = TaskUtil.findExercise(list[0], list[1])?.let(ExerciseListUtil::deepCopy)
                    action?.let {
                        val reps = dayActionsReps[actionIdx].split("-")
                        action.repsListForPlan = ArrayList(reps)
                        action.headers = dayHeaders[idx]
                        ret.add(action)
                    }
                }
            }
        }

        return ret
    }
}
