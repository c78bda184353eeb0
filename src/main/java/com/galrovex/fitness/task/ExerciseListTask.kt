/*
 * Loads every exercise through TaskUtil and drops hidden ones whose action type is non-zero. It
 * then keeps the items that match a filter chosen by params[0] against the value in params[1].
 * When params[1] is "Arms", the kept items are regrouped so biceps come first, then triceps, then
 * all the rest under forearm, and each group keeps its earlier order.
 */
package com.galrovex.fitness.task

import android.content.Context

import com.galrovex.fitness.App
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.utils.TaskUtil

class ExerciseListTask(context: Context) : ActionDataTask<List<Exercise>>(context) {

    companion object {
        const val ARMS_BICEPS = "Biceps Brachii"
        const val ARMS_TRICEPS = "Triceps Brachii"
        const val ARMS_FOREARM = "Forearm"
    }

    /**
     * params[0] must parse as an integer or toInt throws; a value outside 0 to 4 matches no branch
     * and yields an empty list.
     */
    override fun doInBackground(vararg params: String): List<Exercise> {
        initDBIfNotExists()
        val exercisesInDb = TaskUtil.loadAllExercises(App.context)

        // make sure to filter hidden exercises first
        val exercises = ArrayList<Exercise>()
        for (item in exercisesInDb) {
            // Exercises with action type 0 stay in the list even when marked hidden.
            if (item.actionType != 0 && item.hidden == 1) continue
            exercises.add(item)
        }

        // separate arms for arms screen
        val armsMap: HashMap<String, ArrayList<Exercise>>?
        if ("Arms" == params[1]) {
            armsMap = HashMap()
            armsMap[ARMS_BICEPS] = ArrayList()
            armsMap[ARMS_TRICEPS] = ArrayList()
            armsMap[ARMS_FOREARM] = ArrayList()
        } else armsMap = null

        // sort with filters
        val list = ArrayList<Exercise>()
        // 0 matches group, 1 matches primary muscle, 2 takes every item, 3 takes body-weight items
        // and 4 takes items with a non-zero action type.
        when (params[0].toInt()) {
            0 -> for (item in exercises) {
                if (item.group == params[1])
                    list.add(item)
            }
            1 -> for (item in exercises) {
                if (item.primary == params[1])
                    list.add(item)
            }
            2 -> for (item in exercises) {
                list.add(item)
            }
            3 -> for (item in exercises) {
                if (item.isBodyWeight == 1)
                    list.add(item)
            }
            4 -> for (item in exercises) {
                if (item.actionType != 0) {
                    list.add(item)
                }
            }
        }
        if (armsMap != null && armsMap.isNotEmpty()) {
            for (item in list) {
                // Any primary other than the two named heads goes to the forearm bucket, so every
                // filtered item keeps a place in the regrouped list.
                if (item.primary != ARMS_BICEPS && item.primary != ARMS_TRICEPS) {
                    armsMap[ARMS_FOREARM]!!.add(item)
                } else {
                    armsMap[item.primary]!!.add(item)
                }
            }
            list.clear()
            if (armsMap.containsKey(ARMS_BICEPS)) list.addAll(armsMap[ARMS_BICEPS]!!)
            if (armsMap.containsKey(ARMS_TRICEPS)) list.addAll(armsMap[ARMS_TRICEPS]!!)
            if (armsMap.containsKey(ARMS_FOREARM)) list.addAll(armsMap[ARMS_FOREARM]!!)
        }
        return list
    }

}
