/*
 * Orders plans by ascending type; a null first argument returns -1 and a null second returns 1.
 */
package com.galrovex.fitness.model

import java.util.Comparator

class PlanTypeSortComparator : Comparator<Plan> {
    override fun compare(p0: Plan?, p1: Plan?): Int {
        // type 小的排在前面
        if (p0 == null) return -1
        if (p1 == null) return 1
        if (p0.type - p1.type > 0) return 1
        if (p0.type == p1.type) return 0
        return -1
    }
}
