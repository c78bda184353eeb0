/*
 * Shows the user's favorite exercises as tabbed pages, one tab per group. When the view is created
 * it wires a MagicIndicator tab strip to a ViewPager and then loads every exercise in the
 * background. When that finishes it loads the favorites and matches each one to its exercise. It
 * then buckets them into the shared companion map `data` and hands the group names to the pager
 * adapter, which makes the child pages. The pager adapter and navigator must exist before the
 * tasks report back, so they are built first in onViewCreated.
 */
package com.galrovex.fitness.fragment

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.FavoritePagerAdapter
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.ExerciseFavorite
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.ExerciseListTask
import com.galrovex.fitness.task.FavoriteListTask
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.UIUtil
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class FavoriteListFragment : BaseFragment(), DataAsyncTask.Callback<List<Exercise>> {

    private var task: ExerciseListTask? = null
    private var pagerAdapter: FavoritePagerAdapter? = null
    private var navigator: CommonNavigator? = null
    private var allExercises: List<Exercise>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favorite_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val navigator = CommonNavigator(context).apply {
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    // One tab per key in data, so the strip is empty until the favorites have
                    // loaded and notifyDataSetChanged runs.
                    return data.size
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    // Keys come out in LinkedHashMap insertion order, so tab index matches the
                    // page index given to the pager adapter.
                    val title = data.keys.elementAt(index).toLowerCase()
                    return UIUtil.commonPagerTitleView(context).also {
                        ResourceUtil.setText(it, title)
                        it.setOnClickListener {
                            // Tapping a tab moves the pager to that page, while ViewPagerHelper
                            // keeps the strip following swipes.
                            requireView().findViewById<ViewPager>(R.id.favorite_pager).currentItem = index
                        }
                    }
                }

                override fun getIndicator(context: Context): IPagerIndicator? {
                    return UIUtil.commonLinePagerIndicator(context)
                }
            }
        }
        requireView().findViewById<MagicIndicator>(R.id.magic_indicator).navigator = navigator
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.magic_indicator),
                requireView().findViewById<ViewPager>(R.id.favorite_pager))
        this.navigator = navigator

        val fm = childFragmentManager
        val from = arguments?.getString("from", null)
        val date = arguments?.getString("date", null)
        // The "from" and "date" arguments set by instance pass through to the pager adapter.
        pagerAdapter = FavoritePagerAdapter(fm, from, date)
        requireView().findViewById<ViewPager>(R.id.favorite_pager).adapter = pagerAdapter

        val task = ExerciseListTask(activity!!)
        task.setTaskCallback(this)
        // The two string arguments are passed on to ExerciseListTask unchanged, and this fragment
        // receives the result through onDataTaskResult.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "2", "All")
        this.task = task
    }

    override fun onDestroyView() {
        super.onDestroyView()
        task?.cancel(true)
        // data is kept: the child pages that come back with the next view read it before the
        // reload has finished.
    }

    override fun onDataTaskStart() {
    }

    override fun onDataTaskCancelled() {
    }

    override fun onDataTaskResult(t: List<Exercise>?) {
        // The exercise list is copied and kept so the favorites callback can match against it.
        allExercises = t?.toList()
        val task = FavoriteListTask(activity!!)
        task.setTaskCallback(object : DataAsyncTask.Callback<List<ExerciseFavorite>> {
            override fun onDataTaskStart() {
            }

            override fun onDataTaskCancelled() {
            }

            override fun onDataTaskResult(t: List<ExerciseFavorite>?) {
                // A null favorites result leaves data and the tabs exactly as they were.
                if (t != null) {
                    // data lives in the companion object and outlives this view. getOrPut appends
                    // to existing lists, so without this clear a reload would add every favorite
                    // a second time.
                    data.clear()
                    // Resolve each favorite to its exercise, then group them (supersets share one group)
                    val favorites = mutableListOf<Exercise>()
                    t.forEach { favorite ->
                        for (exercise in allExercises!!) {
                            // A favorite matches on both id and type, and only the first matching
                            // exercise is taken. Favorites with no match are dropped.
                            if (favorite.exerciseId == exercise.id && favorite.exerciseType == exercise.actionType) {
                                favorites.add(exercise)
                                break
                            }
                        }
                    }
                    // Every exercise with actionType 2 goes under the "superset" key, whatever its
                    // group. For example, favorites chest A, superset S, back B and chest C give
                    // the tabs chest, superset and back, with chest holding A then C.
                    favorites.forEach { v ->
                        var groupData = if (v.actionType == 2) {
                            data.getOrPut("superset") { mutableListOf() }
                        } else {
                            data.getOrPut(v.group!!) { mutableListOf() }
                        }
                        groupData.add(v)
                    }
                    // The pager gets a copy of the keys in the same order as the tab strip.
                    pagerAdapter?.setData(data.keys.toMutableList())
                    navigator?.let {
                        // With fewer than six groups the titles share the strip's width, and from
                        // six on it scrolls.
                        it.setAdjustMode(data.size < 6)
                        it.notifyDataSetChanged()
                    }
                }
            }
        })
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    companion object {
        /**
         * Shared by every instance and read by the child pages through getFavoriteList. It is
         * filled only by onDataTaskResult.
         */
        val data = LinkedHashMap<String, MutableList<Exercise>>()

        fun getFavoriteList(group: String?): List<Exercise>? {
            // Returns null for a group not in the map, including a null group.
            return data[group]
        }

        /**
         * Either argument may be null, and both are stored under the keys read back in
         * onViewCreated.
         */
        fun instance(from: String?, date: String?): FavoriteListFragment {
            val fragment = FavoriteListFragment()
            fragment.arguments = Bundle().apply {
                putString("from", from)
                putString("date", date)
            }
            return fragment
        }
    }
}
