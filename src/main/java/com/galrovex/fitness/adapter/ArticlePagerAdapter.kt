/*
 * Pages of articles: each string item in the pager's list becomes an ArticleFragment built from
 * that string.
 */
package com.galrovex.fitness.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.galrovex.fitness.fragment.ArticleFragment

class ArticlePagerAdapter(fm: FragmentManager) :
    BaseFragmentPagerAdapter<String>(fm) {
    override fun createFragment(position: Int, item: String): Fragment {
        return ArticleFragment.instance(item)
    }
}
