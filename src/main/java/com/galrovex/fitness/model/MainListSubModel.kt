package com.galrovex.fitness.model

/**
 * One exercise's line under a day in the history list: its set count, or for cardio its total
 * minutes and metres.
 */
class MainListSubModel(var exercise: Exercise?) {
    var sets = 0
    var duration: String? = null
    var distance: String? = null
}
