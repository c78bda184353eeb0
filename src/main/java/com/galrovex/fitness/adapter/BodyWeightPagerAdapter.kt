/*
 * Pages of body weight views: each string item becomes a BodyWeightSubFragment, and every page
 * also gets the same from and dateStr values given to the adapter.
 */
package com.galrovex.fitness.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.galrovex.fitness.fragment.BodyWeightSubFragment

class BodyWeightPagerAdapter(
    fm: FragmentManager, val from: String?,
    val dateStr: String?,
) :
    BaseFragmentPagerAdapter<String>(fm) {
    override fun createFragment(position: Int, item: String): Fragment {
        return BodyWeightSubFragment.instance(
            item, from,
            dateStr
        )
    }
}
