/*
 * Sorts MainListLogModel items newest first by parsing each date as an Int. A null item sorts
 * ahead of the other item.
 */
package com.galrovex.fitness.model

import java.util.Comparator

class MainListDateSortComparator : Comparator<MainListLogModel> {

    override fun compare(p0: MainListLogModel?, p1: MainListLogModel?): Int {
        if (p0 == null) return -1
        if (p1 == null) return 1

        // Dates must be numeric strings. With dates 5 and 2, 5 - 2 is not negative, so the result
        // is -1 and 5 comes first.
        return if (p0.date!!.toInt() - p1.date!!.toInt() < 0) 1 else -1
    }

}
