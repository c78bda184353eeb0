/*
 * Mutable container for report totals: distance and duration, per-key set counts and volumes,
 * group names, and a map from string keys to string sets; every field starts at zero or empty.
 */
package com.galrovex.fitness.task

import java.util.HashMap
import java.util.HashSet

open class MuscleGroupReportResult {
    var distance: Float = 0.0f
    var duration: Float = 0.0f
    var setsDic: HashMap<String, Int> = HashMap()
    var volumeDic: HashMap<String, Float> = HashMap()
    var groups: HashSet<String> = HashSet()
    var days: HashMap<String, HashSet<String>> = HashMap()
}
