/*
 * Creates a new FavoriteSubListFragment for each page, passing that page's item along with the
 * from and date values fixed for the whole adapter.
 */
package com.galrovex.fitness.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.galrovex.fitness.fragment.FavoriteSubListFragment

class FavoritePagerAdapter(fm: FragmentManager, val from: String?, val date: String?) : BaseFragmentPagerAdapter<String>(fm) {
    override fun createFragment(position: Int, item: String): Fragment {
        return FavoriteSubListFragment.instance(item, from, date)
    }
}
