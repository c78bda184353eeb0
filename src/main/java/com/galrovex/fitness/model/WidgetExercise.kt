/*
 * Exercise-chart widget with type 1; exercise stays null until assigned.
 */
package com.galrovex.fitness.model

class WidgetExercise : Widget(1, 0) {
    var exercise : Exercise? = null
}
