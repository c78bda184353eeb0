/*
 * Loads exercises with ExerciseListTask and groups them by group name into the companion map data.
 * Each group then gets one ViewPager page, with a MagicIndicator tab strip on top. The task starts
 * in onViewCreated, after the navigator and pager adapter exist, and its result comes back through
 * the Callback in onDataTaskResult. That method rebuilds the map, then refreshes the pager adapter
 * and the tabs. Child pages read their lists from the same map through getExercises, so every
 * instance shares it.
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
import com.galrovex.fitness.adapter.BodyWeightPagerAdapter
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.MuscleGroup
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.ExerciseListTask
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.UIUtil
import java.util.LinkedHashMap
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class BodyWeightFragment : BaseFragment(), DataAsyncTask.Callback<List<Exercise>> {

    companion object {
        /**
         * Maps each group name to its exercises in first-seen order. LinkedHashMap keeps that
         * order, which sets both the tab order and the page order.
         */
        internal val data = LinkedHashMap<String, ArrayList<Exercise>>()

        /**
         * Returns null for a name not in the map, including a null name.
         */
        fun getExercises(group: String?): List<Exercise>? {
            return data[group]
        }

        /**
         * Reads the group back as a Parcelable in onViewCreated, while from and date stay plain
         * strings for the pager adapter.
         */
        fun instance(group: MuscleGroup?, from: String?, date: String?): BodyWeightFragment {
            val fragment = BodyWeightFragment()
            val bundle = Bundle()
            bundle.putParcelable("group", group)
            bundle.putString("from", from)
            bundle.putString("date", date)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Kept with pagerAdapter so onDataTaskResult can refresh both once data arrives; null before
     * onViewCreated.
     */
    private var navigator: CommonNavigator? = null

    private var pagerAdapter: BodyWeightPagerAdapter? = null

    /**
     * Kept so onDestroyView can cancel a load that is still running.
     */
    private var task: ExerciseListTask? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_body_weight, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //取参数
        val group = arguments?.getParcelable<MuscleGroup>("group")
        val from = arguments?.getString("from")
        val date = arguments?.getString("date")

        //顶部
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The tab count follows the map, so it is 0 until the first result arrives and
                // changes only after notifyDataSetChanged.
                return data.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val pagerTitleView = UIUtil.commonPagerTitleView(context)
                // Index i names the i-th key in insertion order, the same list later given to the
                // pager adapter, so tab i matches page i. The title is the string resource looked
                // up by the lower-cased name.
                pagerTitleView.setText(ResourceUtil.getString(context, data.keys.elementAt(index).toLowerCase()))
                pagerTitleView.setOnClickListener { requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = index }
                return pagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return UIUtil.commonLinePagerIndicator(context)
            }
        }
        requireView().findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
        // Binding makes the indicator follow page scrolls and selections.
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.magic_indicator),
                requireView().findViewById<ViewPager>(R.id.view_pager))
        this.navigator = commonNavigator

        //VP
        val adapter = BodyWeightPagerAdapter(childFragmentManager, from, date)
        this.pagerAdapter = adapter
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = adapter

        //数据
        task = ExerciseListTask(activity!!)
        task!!.setTaskCallback(this@BodyWeightFragment)
        // Runs on the thread pool rather than the serial executor, so it does not queue behind
        // other AsyncTasks. The arguments are the string "3" and the group name, which is null
        // when no group was passed.
        task!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "3", group?.group)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (task != null) {
            // Cancelling with true lets the worker thread be interrupted, so a load started for
            // this view stops when the view goes away.
            task!!.cancel(true)
        }
        // data is kept: the child pages that come back with the next view read it before the
        // reload has finished.
    }

    override fun onDataTaskStart() {}

    override fun onDataTaskResult(t: List<Exercise>?) {
        // A null result leaves the map, tabs and pages as they were.
        if (t != null) {
            // Results are appended to the shared map, so it is emptied first. Otherwise a reload
            // would add duplicate exercises.
            data.clear()
            //分组
            for (exercise in t) {
                // For example, groups Chest, Back, Chest give the keys [Chest, Back], holding two
                // exercises and one exercise.
                val group = exercise.group

                // Exercises with no group appear on no page.
                if (group == null || group.isEmpty()) {
                    continue
                }

                // Lists are appended to, never replaced. This relies on the clear above.
                if (data[group] == null) {
                    data[group] = ArrayList()
                }
                data[group]?.add(exercise)
            }

            //更新VP
            this.pagerAdapter?.setData(data.keys.toMutableList())
            //更新顶导览
            this.navigator?.let {
                // Adjust mode spreads the tabs evenly across the width: 4 groups turn it on, and 5
                // or more leave it off so the tabs keep their own width.
                it.setAdjustMode(data.size < 5)
                // Rebuilds the tabs through getCount and getTitleView against the new map.
                it.notifyDataSetChanged()
            }
        }
    }

    override fun onDataTaskCancelled() {}

}
