/*
 * Orders plans by ascending weight; a null first argument returns -1 and a null second returns 1.
 */
package com.galrovex.fitness.model

import java.util.Comparator

class PlanWeightSortComparator : Comparator<Plan> {
    override fun compare(p0: Plan?, p1: Plan?): Int {
        // 根据 weight 升序
        if (p0 == null) return -1
        if (p1 == null) return 1
        if (p0.weight - p1.weight > 0) return 1
        if (p0.weight == p1.weight) return 0
        return -1
    }
}
