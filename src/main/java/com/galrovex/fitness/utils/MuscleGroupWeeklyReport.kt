package com.galrovex.fitness.utils

import com.galrovex.fitness.model.ExerciseStat

/**
 * A muscle group's exercises over a range and the number of days it was trained. A flattened row
 * carries one exercise in exerciseStat.
 */
class MuscleGroupWeeklyReport(var group: String?, var days: Int = 0, exercise: ExerciseStat? = null) {
    val list = ArrayList<ExerciseStat>()
    var exerciseStat = exercise
}
