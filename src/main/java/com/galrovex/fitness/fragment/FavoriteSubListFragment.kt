/*
 * Lists the favorite exercises of one group and acts on a tapped exercise according to the "from"
 * argument. The list is read once, when the view is created, from FavoriteListFragment's shared
 * map, so it shows whatever that map held for the group at that moment. A tap either opens an
 * activity with the exercise and date or hands the exercise to an ExerciseListUtil handler. Some
 * modes reject certain action types with a toast instead.
 */
package com.galrovex.fitness.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrovex.fitness.App
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.ExerciseDetailActivity
import com.galrovex.fitness.activity.ExerciseLogAddActivity
import com.galrovex.fitness.adapter.BaseAdapter
import com.galrovex.fitness.adapter.ExerciseAdapter
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.utils.ExerciseListUtil

class FavoriteSubListFragment : BaseFragment() {

    private var adapter: ExerciseAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favorite_sub_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.exercise_list).layoutManager =
                LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.exercise_list).addItemDecoration(
                DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL))
        val adapter = ExerciseAdapter(activity!!)
        requireView().findViewById<RecyclerView>(R.id.exercise_list).adapter = adapter
        // The group argument selects the list. A group missing from the map hands the adapter
        // null.
        adapter.setData(FavoriteListFragment.getFavoriteList(arguments?.getString("group", null)))
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<Exercise> {
            override fun onItemClick(m: Exercise) {
                val from = arguments?.getString("from", null)
                var intent = Intent(activity, ExerciseDetailActivity::class.java)
                // An unknown or null "from" keeps the detail activity. The same happens for
                // "add_log", which only swaps in the log-adding activity, and both then fall
                // through to the extras below.
                when (from) {
                    "add_log" -> {
                        intent = Intent(activity, ExerciseLogAddActivity::class.java)
                    }
                    "add_widget" -> {
                        // Widget, plan-building and plan-doing modes reject actionType 2 with a
                        // toast. All three return before any activity is started here.
                        if (m.actionType == 2) {
                            Toast.makeText(activity, adapter.context.resources.getString(R.string.exe_not_support), Toast.LENGTH_SHORT).show()
                        } else {
                            ExerciseListUtil.handleSelectionFromWidget(m, activity)
                        }
                        return
                    }
                    "build_exercise" -> {
                        // Exercise building accepts only actionType 0 and rejects every other
                        // type.
                        if (m.actionType == 0) {
                            ExerciseListUtil.handleSelectionFromBuilder(m, activity)
                        } else {
                            Toast.makeText(App.context, R.string.not_support_custom,
                                    Toast.LENGTH_SHORT).show()
                        }
                        return
                    }
                    "build_plan" -> {
                        if (m.actionType == 2) {
                            Toast.makeText(activity, adapter.context.resources.getString(R.string.exe_not_support), Toast.LENGTH_SHORT).show()
                        } else {
                            ExerciseListUtil.handleSelectionFromPlanBuilder(m, activity)
                        }
                        return
                    }
                    "plan doing" -> {
                        if (m.actionType == 2) {
                            Toast.makeText(activity, adapter.context.resources.getString(R.string.exe_not_support), Toast.LENGTH_SHORT).show()
                        } else {
                            ExerciseListUtil.handleSelectionFromPlanDoing(m, activity)
                        }
                        return
                    }
                }
                // Both activity targets get the tapped exercise and the date argument, which may
                // be null.
                intent.putExtra("exercise", m)
                intent.putExtra("date", arguments?.getString("date", null))
                startActivity(intent)
            }
        })
        this.adapter = adapter
    }

    companion object {
        /**
         * The group is required, while from and date may be null, and all three are read back in
         * onViewCreated.
         */
        fun instance(group: String, from: String?, date: String?): FavoriteSubListFragment {
            val fragment = FavoriteSubListFragment()
            fragment.arguments = Bundle().apply {
                putString("group", group)
                putString("from", from)
                putString("date", date)
            }
            return fragment
        }
    }
}
