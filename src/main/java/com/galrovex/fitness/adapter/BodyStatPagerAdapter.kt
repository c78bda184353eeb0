/*
 * Pages of body stats: each string item becomes a BodyStatFragment built from that string.
 */
package com.galrovex.fitness.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.galrovex.fitness.fragment.BodyStatFragment

class BodyStatPagerAdapter(fm: FragmentManager) :
    BaseFragmentPagerAdapter<String>(fm) {
    override fun createFragment(position: Int, item: String): Fragment {
        return BodyStatFragment.instance(item)
    }
}
