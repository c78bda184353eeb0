/*
 * Base pager adapter that keeps a list of items and turns each into a fragment through the
 * subclass's createFragment. Fragments are cached per position in a weak map, so getItem reuses
 * one until destroyItem drops it or the map releases it. setData replaces and addData appends,
 * each refreshing the pager.
 */
package com.galrovex.fitness.adapter

import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import java.util.WeakHashMap

abstract class BaseFragmentPagerAdapter<T> (fm: FragmentManager) :
    FragmentStatePagerAdapter(fm) {
    private val data: MutableList<T> = ArrayList()
    private val fragments = WeakHashMap<Int, Any>()
    val allData: List<T>
        get() = data

    fun setData(list: List<T>?) {
        if (null != list) {
            data.clear()
            data.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun addData(list: List<T>?) {
        if (null != list) {
            data.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun getData(position: Int): T? {
        return if (position < 0 || position >= data.size) null else data[position]
    }

    override fun getItem(position: Int): Fragment {
        // On a cache miss the fragment is built from data[position], so a position outside the
        // list throws here instead of giving null as getData does.
        var fragment = fragments[position] as Fragment?
        if (null == fragment) {
            fragment = createFragment(position, data[position])
            fragments[position] = fragment
        }
        return fragment
    }

    protected abstract fun createFragment(position: Int, item: T): Fragment
    override fun getCount(): Int {
        return data.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
        // Forgetting the position makes the next getItem for it create a new fragment.
        fragments.remove(position)
    }

    // Saved fragment states are dropped so they are not restored later
    override fun saveState(): Parcelable? {
        val bundle = super.saveState() as Bundle?
        if (null != bundle) {
            if (bundle.containsKey("states")) {
                bundle.remove("states")
            }
        }
        return bundle
    }
}
