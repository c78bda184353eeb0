/*
 * Mutable per-day exercise totals: sets, reps, weight, distance, group, unit.
 */
package com.galrovex.fitness.model

class DayStatItem{
    var totalSets = 0
    var totalReps = 0
    var totalWeight = 0.0f
    var totalDistance = 0.0f
    var eGroup: String? = ""
    var unit: String? = ""
}
