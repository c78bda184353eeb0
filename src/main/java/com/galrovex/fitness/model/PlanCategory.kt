/*
 * Maps a category's integer type to a string identifier: types 0–5 and 10 have fixed names, and
 * any other value returns null.
 */
package com.galrovex.fitness.model

class PlanCategory(val type:Int, val image:String) {
    fun identifier() : String? {
        return when(type) {
            0-> {
                "HIIT"
            }
            1-> {
                "upper_body"
            }
            2-> {
                "lower_body"
            }
            3-> {
                "full_body"
            }
            4-> {
                "abdominals"
            }
            5-> {
                "qiutu"
            }
            10-> {
                "custom_plan"
            }

            else -> {
                // Callers must handle null, for example for types 6–9.
                null
            }
        }
    }
}
