/*
 * Supplies pager pages, each a PlanT25Fragment built from its page position and the plan name. The
 * page's item is not used.
 */
package com.galrovex.fitness.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.galrovex.fitness.fragment.PlanT25Fragment

class PlanT25PagerAdapter(fm: FragmentManager, private val planName: String): BaseFragmentPagerAdapter<String>(fm) {

    override fun createFragment(position: Int, item: String): Fragment {
        return PlanT25Fragment.instance(position, planName)
    }
}
