/*
 * Lists exercises for either a muscle group or a single named muscle, narrows the list by keyword,
 * and routes a tapped exercise according to the caller's "from" argument. There are two factories:
 * one fills "group", the other fills "muscle", and both store "from" and "date". `onViewCreated`
 * sets up the list's decoration and adapter first and only then starts `ExerciseListTask`, whose
 * arguments are chosen from the group. The fragment itself is the task's callback, and every
 * result is handed straight to the adapter. `onSearch` filters the adapter, and `onDestroyView`
 * cancels the running task.
 */
package com.galrovex.fitness.fragment

import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gavin.com.library.StickyDecoration
import com.gavin.com.library.listener.GroupListener
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.ExerciseDetailActivity
import com.galrovex.fitness.activity.ExerciseLogAddActivity
import com.galrovex.fitness.adapter.BaseAdapter
import com.galrovex.fitness.adapter.ExerciseAdapter
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.MuscleGroup
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.ExerciseListTask
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.utils.ExerciseListUtil

class ExerciseListFragment : BaseFragment(), DataAsyncTask.Callback<List<Exercise>> {

    companion object {
        /**
         * Group variant, which leaves "muscle" unset, so `onViewCreated` chooses the task
         * arguments from the group.
         */
        fun instance(group: MuscleGroup?, from: String?, date: String?): ExerciseListFragment {
            return ExerciseListFragment().apply {
                arguments =
                    Bundle().apply {
                        putParcelable("group", group)
                        putString("from", from)
                        putString("date", date)
                    }
            }
        }
        /**
         * Muscle variant, which leaves "group" unset, so `onViewCreated` takes the branch that
         * queries by muscle name.
         */
        fun instance(muscle: String, from: String?, date: String?): ExerciseListFragment {
            return ExerciseListFragment().apply {
                arguments =
                    Bundle().apply {
                        putString("muscle", muscle)
                        putString("from", from)
                        putString("date", date)
                    }
            }
        }
    }

    /**
     * Shared by the sticky header lookup, the task result and `onSearch`; it stays null until
     * `onViewCreated` has run, so those calls do nothing before then.
     */
    private var adapter: ExerciseAdapter? = null
    private var task: ExerciseListTask? = null

    override fun onDataTaskStart() {}

    /**
     * A null result is passed to the adapter as null.
     */
    override fun onDataTaskResult(data: List<Exercise>?) {
        // Replaces the adapter's data on every result, empty lists included, without changing the
        // list's visibility.
        adapter?.setData(data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exercise_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If both "group" and "muscle" were present, "group" would decide the query and "muscle"
        // would be ignored.
        val group = arguments?.getParcelable<MuscleGroup>("group")
        val muscle = arguments?.getString("muscle")
        requireView().findViewById<RecyclerView>(R.id.exercise_list).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            // Only the "Arms" group gets sticky headers; every other group, and the muscle path,
            // gets plain vertical dividers.
            if ("Arms" == group?.group) {
                //粘性悬停效果
                val decoration: StickyDecoration = StickyDecoration.Builder
                        .init(object : GroupListener {
                            /**
                             * 按动作的主要肌肉分组
                             * @param position
                             * @return
                             */
                            override fun getGroupName(position: Int): String {
                                // Any `primary` value other than the two arm constants gets the
                                // forearm header, and so does a null item from an out-of-range
                                // position.
                                when (this@ExerciseListFragment.adapter?.getItem(position)?.primary) {
                                    ExerciseListTask.ARMS_BICEPS -> {
                                        return getString(R.string.biceps)
                                    }
                                    ExerciseListTask.ARMS_TRICEPS -> {
                                        return getString(R.string.triceps)
                                    }
                                    else -> {
                                        return getString(R.string.forearm)
                                    }
                                }
                            }
                        }) //组背景色
                        .setGroupBackground(Color.LTGRAY) //组高度
                        .setGroupHeight(DimenUtil.dip2px(requireContext(), 30f)) //组字体颜色
                        .setGroupTextColor(Color.BLACK) //组字体大小
                        .setGroupTextSize(DimenUtil.sp2px(requireContext(), 16f)) //设置悬停分割线的颜色
                        .setDivideColor(Color.LTGRAY) //设置悬停分割线的高度
                        .setDivideHeight(DimenUtil.dip2px(requireContext(), 1f)) //设置悬停条目文字的边距
                        .setTextSideMargin(DimenUtil.dip2px(requireContext(), 15f)) //构架者模式，设置
                        .build()

                addItemDecoration(decoration)
            } else {
                addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
            }

            val exerciseAdapter = ExerciseAdapter(requireActivity()).apply {
                setOnItemClickListener(object : BaseAdapter.OnItemClickListener<Exercise> {
                    override fun onItemClick(m: Exercise) {
                        // "from" is read from the arguments when the row is tapped, not when the
                        // adapter is created.
                        val from = arguments?.getString("from")
                        // Matching is by exact string, so a null or unknown "from" falls through
                        // to the exercise detail screen.
                        when {
                            "add_log" == from -> {
                                // The "add_log" flow opens the log editor with the exercise and
                                // the date taken from the arguments.
                                startActivity(
                                    Intent(activity, ExerciseLogAddActivity::class.java).apply {
                                        putExtra("exercise", m)
                                        putExtra("date", arguments?.getString("date"))
                                    })
                            }
                            "build_exercise" == from -> {
                                // The builder, widget, plan-builder and "plan doing" flows each
                                // hand the choice to an `ExerciseListUtil` helper together with
                                // the host activity.
                                ExerciseListUtil.handleSelectionFromBuilder(m, activity)
                            }
                            "add_widget" == from -> {
                                ExerciseListUtil.handleSelectionFromWidget(m, activity)
                            }
                            "build_plan" == from -> {
                                ExerciseListUtil.handleSelectionFromPlanBuilder(m, activity)
                            }
                            "plan doing" == from -> {
                                ExerciseListUtil.handleSelectionFromPlanDoing(m, activity)
                            }
                            else -> {
                                startActivity(
                                    Intent(activity, ExerciseDetailActivity::class.java).apply {
                                        putExtra("exercise", m)
                                        putExtra("date", arguments?.getString("date"))
                                    })
                            }
                        }
                    }
                })
            }
            // The same adapter is set on the RecyclerView and on the fragment field; the field is
            // what the header lookup, the task callback and `onSearch` use.
            adapter = exerciseAdapter
            this@ExerciseListFragment.adapter = exerciseAdapter
        }
        // The first task argument is a mode string and the second a value. "BodyWeight" sends "3"
        // with the group name. "Hips" sends "1" with the fixed name "Gluteus Maximus", so its
        // query matches `instance("Gluteus Maximus", …)`, though it still gets the group's
        // decoration. Any other group sends "0" with its name, and no group sends "1" with the
        // muscle.
        task = if (group != null) {
            if ("BodyWeight" == group.group) {
                ExerciseListTask(requireActivity()).apply {
                    setTaskCallback(this@ExerciseListFragment)
                    // `apply` returns the task itself, so the field holds the started task, which
                    // `onDestroyView` can later cancel.
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "3", group.group)
                }
            }
            else if ("Hips" == group.group) {
                ExerciseListTask(requireActivity()).apply {
                    setTaskCallback(this@ExerciseListFragment)
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", "Gluteus Maximus")
                }
            } else {
                ExerciseListTask(requireActivity()).apply {
                    setTaskCallback(this@ExerciseListFragment)
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0", group.group)
                }
           }
        } else {
            ExerciseListTask(requireActivity()).apply {
                setTaskCallback(this@ExerciseListFragment)
                // `muscle` is null when the arguments held neither a group nor a muscle, and it is
                // passed through as null.
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", muscle)
            }
        }
    }

    override fun onDataTaskCancelled() {}

    override fun onDestroyView() {
        super.onDestroyView()

        // Ties the task to the view, because its result writes into the adapter that belongs to
        // this view.
        task?.cancel(true)
    }

    /**
     * The keyword, null included, goes straight to the adapter's filter; before the view exists,
     * the adapter is null and the call does nothing.
     */
    fun onSearch(keyword: String?) {
        adapter?.filterData(keyword)
    }
}
