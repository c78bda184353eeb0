/*
 * A measurement widget in which stringForBodyPart turns bodyTypeId into a body-part key, with left
 * and right limbs each having their own id.
 */
package com.galrovex.fitness.model

/**
 * Passes type 2, which stringForType does not match, so it reports "measurements".
 */
class WidgetBody : Widget(2, 0) {
    /**
     * Defaults to 0, so a new widget reports "body_weight" until this is set.
     */
    var bodyTypeId = 0
    fun stringForBodyPart(): String {
        // Each of ids 0–11 overrides this; any other id, for example 12 or -1, returns "height".
        var stringForBodyPart = "height"
        when (bodyTypeId) {
            0 -> {
                stringForBodyPart = "body_weight"
            }
            1 -> {
                stringForBodyPart = "fat"
            }
            2 -> {
                stringForBodyPart = "bmi"
            }
            3 -> {
                stringForBodyPart = "chest"
            }
            4 -> {
                stringForBodyPart = "waist"
            }
            5 -> {
                stringForBodyPart = "hips"
            }
            6 -> {
                stringForBodyPart = "biceps_left"
            }
            7 -> {
                stringForBodyPart = "biceps_right"
            }
            8 -> {
                stringForBodyPart = "thighs_left"
            }
            9 -> {
                stringForBodyPart = "thighs_right"
            }
            10 -> {
                stringForBodyPart = "calves_left"
            }
            11 -> {
                stringForBodyPart = "calves_right"
            }
        }
        return stringForBodyPart
    }
}
