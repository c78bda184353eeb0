/*
 * Lists the exercises of one group, read from BodyWeightFragment's shared map, and decides what a
 * tap does from the "from" argument. Four values hand the exercise to an ExerciseListUtil handler
 * and stop there. "add_log" opens ExerciseLogAddActivity, and any other value, null included,
 * opens ExerciseDetailActivity. Both activities receive the exercise and the date as extras.
 */
package com.galrovex.fitness.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.ExerciseDetailActivity
import com.galrovex.fitness.activity.ExerciseLogAddActivity
import com.galrovex.fitness.adapter.BaseAdapter
import com.galrovex.fitness.adapter.ExerciseAdapter
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.utils.ExerciseListUtil

class BodyWeightSubFragment : BaseFragment() {

    companion object {
        /**
         * The group name is the key into BodyWeightFragment's map, and from and date choose and
         * feed the tap action.
         */
        fun instance(group: String, from: String?, dateStr: String?): BodyWeightSubFragment {
            val fragment = BodyWeightSubFragment()
            val bundle = Bundle()
            bundle.putString("group", group)
            bundle.putString("from", from)
            bundle.putString("date", dateStr)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exercise_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val group = arguments?.getString("group")
        val from = arguments?.getString("from")
        val date = arguments?.getString("date")

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.exercise_list)
        recyclerView.layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.exercise_list).addItemDecoration(
                DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL)
        )
        val adapter = ExerciseAdapter(activity!!)
        requireView().findViewById<RecyclerView>(R.id.exercise_list).adapter = adapter
        // The list is read once, when the view is built. getExercises gives null if the group is
        // not in the map at that moment.
        adapter.setData(BodyWeightFragment.getExercises(group))
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<Exercise> {
            override fun onItemClick(m: Exercise) {
                // The when yields the activity to open, and each branch that returns leaves
                // onItemClick before any intent is made. For example, from = "build_plan" only
                // calls the plan-builder handler, while from = null falls to else and opens the
                // detail screen.
                val toActivity = when (from) {
                    "add_log" -> {
                        ExerciseLogAddActivity::class.java
                    }
                    "build_exercise" -> {
                        ExerciseListUtil.handleSelectionFromBuilder(m, activity)
                        return
                    }
                    "add_widget" -> {
                        ExerciseListUtil.handleSelectionFromWidget(m, activity)
                        return
                    }
                    "build_plan" -> {
                        ExerciseListUtil.handleSelectionFromPlanBuilder(m, activity)
                        return
                    }
                    "plan doing" -> {
                        ExerciseListUtil.handleSelectionFromPlanDoing(m, activity)
                        return
                    }
                    else -> {
                        ExerciseDetailActivity::class.java
                    }
                }
                // The date extra is the fragment's date argument and is null when none was passed.
                val intent = Intent(activity, toActivity)
                intent.putExtra("exercise", m)
                intent.putExtra("date", date)
                startActivity(intent)
            }
        })

    }

}
