/*
 * Plain holder for one main-list entry: totals as display strings, its sub-entries and a cardio
 * flag.
 */
package com.galrovex.fitness.model

import java.util.ArrayList

class MainListLogModel {

    var yearMonth: String? = null
    var date: String? = null
    var totalSets: String? = null
    var totalDuration: String? = null
    var volumes: String? = null
    var subList: ArrayList<MainListSubModel>? = null
    var containsCardio: Boolean = false
}
