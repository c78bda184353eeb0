package com.galrovex.fitness.task

/**
 * A range's per-group totals plus the number of distinct days with a workout.
 */
class StatResultModel : MuscleGroupReportResult() {
    var workoutTimes = 0
}
