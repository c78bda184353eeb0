/*
 * Supplies the pages of a pager with two fragment kinds, single and superset, creating each at
 * most once and keeping it in a field. With an exercise, its actionType picks the kind for every
 * position: 1 gives single and anything else gives superset. Without one, position 0 gives single
 * and later positions give superset. updateImage reaches those cached fragments, so it relies on
 * createFragment having built the chosen kind first.
 */
package com.galrovex.fitness.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.galrovex.fitness.fragment.ExerciseCustomSingleFragment
import com.galrovex.fitness.fragment.ExerciseCustomSupersetFragment
import com.galrovex.fitness.model.Exercise

import java.io.File

class ExerciseCustomPagerAdapter(fm: FragmentManager, val exercise: Exercise?) : BaseFragmentPagerAdapter<String>(fm) {
    private var singleFragment: ExerciseCustomSingleFragment? = null
    private var supersetFragment: ExerciseCustomSupersetFragment? = null
    override fun createFragment(position: Int, item: String): Fragment {
        return if (exercise != null) {
            if (exercise.actionType == 1) {
                if (singleFragment == null) {
                    singleFragment = ExerciseCustomSingleFragment.instance(exercise)
                }
                singleFragment!!
            } else {
                if (supersetFragment == null) {
                    supersetFragment = ExerciseCustomSupersetFragment.instance(exercise)
                }
                supersetFragment!!
            }
        } else {
            if (position == 0) {
                if (singleFragment == null) {
                    singleFragment = ExerciseCustomSingleFragment.instance(exercise)
                }
                singleFragment!!
            } else {
                if (supersetFragment == null) {
                    supersetFragment = ExerciseCustomSupersetFragment.instance(exercise)
                }
                supersetFragment!!
            }
        }
    }

    /**
     * type 0 targets the single fragment and any other value targets the superset one; the !!
     * throws if that fragment has not been created yet.
     */
    fun updateImage(image: File, type: Int) {
        if (type == 0) {
            singleFragment!!.updateImage(image)
        } else {
            supersetFragment!!.updateImage(image)
        }
    }
}
