package com.galrovex.fitness.model

import java.util.Comparator

class NoteDateComparotor : Comparator<Note> {
    override fun compare(p0: Note?, p1: Note?): Int {
        // date must be an integer string, or toInt throws NumberFormatException.
        var date0 = p0!!.date.toInt()
        var date1 = p1!!.date.toInt()
        // A higher numeric date returns 1, so larger dates sort first; equal dates return 0.
        return if(date0 < date1) {
            1
        } else if (date0 == date1) {
            0
        } else {
            -1
        }
    }
}
