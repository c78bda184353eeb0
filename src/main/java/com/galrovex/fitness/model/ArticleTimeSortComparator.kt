/*
 * Sorts articles by time parsed as an integer, largest first: for times 5 and 9, compare returns
 * 1, placing 9 ahead. Non-numeric times throw NumberFormatException.
 */
package com.galrovex.fitness.model

import java.util.Comparator

class ArticleTimeSortComparator : Comparator<Article> {
    override fun compare(p0: Article?, p1: Article?): Int {
        if (p0 == null) return -1
        if (p1 == null) return 1
        // Articles with the same time are equal.
        if (Integer.parseInt(p0.time) == Integer.parseInt(p1.time)) return 0
        if (Integer.parseInt(p0.time) - Integer.parseInt(p1.time) < 0){
            return 1
        } else {
            return -1
        }
    }
}
