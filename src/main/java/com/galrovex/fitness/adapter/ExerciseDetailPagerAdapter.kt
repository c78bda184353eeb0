/*
 * Builds a new fragment for each page of an exercise detail pager, chosen by position. Action type
 * 2 maps position 0 to detail and every other position to history. Any other case, including a
 * null exercise, maps 0 to detail, 1 to charts and the rest to history.
 */
package com.galrovex.fitness.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.galrovex.fitness.fragment.ExerciseChartsFragment
import com.galrovex.fitness.fragment.ExerciseDetailFragment
import com.galrovex.fitness.fragment.ExerciseHistoryFragment
import com.galrovex.fitness.model.Exercise

class ExerciseDetailPagerAdapter(fm: FragmentManager, val exercise: Exercise?) : BaseFragmentPagerAdapter<String>(fm) {
    override fun createFragment(position: Int, item: String): Fragment {
        // Action type 2 has no charts page
        return if (exercise != null && exercise.actionType == 2) {
            if (position == 0) {
                ExerciseDetailFragment.instance(exercise)
            } else {
                ExerciseHistoryFragment.instance(exercise)
            }
        } else {
            when (position) {
                0 -> {
                    ExerciseDetailFragment.instance(exercise)
                }
                1 -> {
                    ExerciseChartsFragment.instance(exercise)
                }
                else -> {
                    ExerciseHistoryFragment.instance(exercise)
                }
            }
        }
    }
}
