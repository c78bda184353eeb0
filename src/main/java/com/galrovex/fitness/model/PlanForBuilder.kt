/*
 * Carries a plan's text fields for building; id starts as "-1".
 */
package com.galrovex.fitness.model

class PlanForBuilder(val name: String, val desc: String, val exercises: String, val repsStr: String) {
    lateinit var id: String
    init {
        id = "-1"
    }
}
