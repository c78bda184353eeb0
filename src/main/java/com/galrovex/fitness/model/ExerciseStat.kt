/*
 * ExerciseStat is a mutable per-exercise statistics record. It is created empty or keyed by id,
 * type and date, and then filled by setValues from an Exercise and totals computed elsewhere.
 */
package com.galrovex.fitness.model

import com.galrovex.fitness.App
import com.galrovex.fitness.utils.ResourceUtil

class ExerciseStat {

    var eid: Int? = null
    var eType: Int? = null
    var ename: String? = null
    var date: String? = null
    var totalSets: Int = 0
    var totalReps: Int = 0
    var maxReps: Int = 0
    var maxWeight: Float = 0f
    var totalWeight: Float = 0f
    var isCardio: Boolean = false
    var duration: Float = 0f
    var distance: Float = 0f

    constructor()

    constructor(eid: Int, eType: Int, date: String) {
        this.eid = eid
        this.eType = eType
        this.date = date
    }

    /**
     * volumes goes into totalWeight. This method leaves totalReps, maxReps, maxWeight, isCardio
     * and date unchanged.
     */
    fun setValues(exercise: Exercise, sets: Int, volumes: Float, t_distance: Float, t_duration: Float) {
        this.eid = exercise.id
        this.eType = exercise.actionType
        // For actionType 0 the name is resolved through ResourceUtil, with the raw name passed as
        // the fallback. Other types keep the stored name.
        this.ename = if (exercise.actionType == 0)
            ResourceUtil.getString(App.context, exercise.name, exercise.name)
        else exercise.name
        this.totalSets = sets
        this.totalWeight = volumes
        this.duration = t_duration
        this.distance = t_distance
    }

}
