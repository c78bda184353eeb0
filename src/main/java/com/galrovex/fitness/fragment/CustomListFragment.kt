/*
 * Shows the user's custom exercises in a list and decides what tapping one does, based on where
 * the screen was opened from. Callers create it through instance(), which stores "from" and "date"
 * in the arguments. onViewCreated sets up the list and its adapter, then starts an
 * ExerciseListTask in the background. The task hands its list back through the callback methods,
 * which fill the adapter. The task is cancelled when the view is destroyed.
 */
package com.galrovex.fitness.fragment

import android.content.Intent
import android.os.AsyncTask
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
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.ExerciseListTask
import com.galrovex.fitness.utils.ExerciseListUtil

class CustomListFragment : BaseFragment(), DataAsyncTask.Callback<List<Exercise>>{

    /**
     * Kept so onDataTaskResult can fill the list the view created. It stays null until
     * onViewCreated runs.
     */
    private var adapter: ExerciseAdapter? = null

    /**
     * Kept so onDestroyView can cancel the load that onViewCreated started.
     */
    private var task: ExerciseListTask? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exercise_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.exercise_list).layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.exercise_list).addItemDecoration(DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL))
        val adapter = ExerciseAdapter(activity!!).also {
            requireView().findViewById<RecyclerView>(R.id.exercise_list).adapter = it
            it.onItemClickListener = object : BaseAdapter.OnItemClickListener<Exercise> {

                // Read once, when the listener is built in onViewCreated. If there are no
                // arguments this is null, and every tap goes to the detail screen.
                val from = arguments?.getString("from")

                override fun onItemClick(m: Exercise) {
                    if ("add_log" == from) {
                        val intent = Intent(activity, ExerciseLogAddActivity::class.java)
                        intent.putExtra("exercise", m)
                        // Passes the caller's date through unchanged, even when it is null.
                        intent.putExtra("date", arguments?.getString("date"))
                        startActivity(intent)
                    } else if ("build_exercise" == from) {
                        // 自定义计划不支持自定义项目
                        Toast.makeText(App.context, R.string.not_support_custom, Toast.LENGTH_SHORT)
                                .show()
                    } else if ("add_widget" == from) {
                        // The three picker modes below share one rule: an exercise whose
                        // actionType is 2 only shows a toast and is never handed to
                        // ExerciseListUtil.
                        if (m.actionType == 2) {
                            Toast.makeText(activity,
                                    it.context.resources.getString(R.string.exe_not_support),
                                    Toast.LENGTH_SHORT).show()
                        } else {
                            ExerciseListUtil.handleSelectionFromWidget(m, activity)
                        }
                    } else if ("build_plan" == from) {
                        if (m.actionType == 2) {
                            Toast.makeText(activity,
                                    it.context.resources.getString(R.string.exe_not_support),
                                    Toast.LENGTH_SHORT).show()
                        } else {
                            ExerciseListUtil.handleSelectionFromPlanBuilder(m, activity)
                        }
                    } else if ("plan doing" == from) {
                        if (m.actionType == 2) {
                            Toast.makeText(activity,
                                    it.context.resources.getString(R.string.exe_not_support),
                                    Toast.LENGTH_SHORT).show()
                        } else {
                            ExerciseListUtil.handleSelectionFromPlanDoing(m, activity)
                        }
                    } else {
                        // Covers a null or unrecognised "from", so the list works as a plain
                        // browser.
                        val intent = Intent(activity, ExerciseDetailActivity::class.java)
                        intent.putExtra("exercise", m)
                        intent.putExtra("date", arguments?.getString("date"))
                        startActivity(intent)
                    }
                }
            }
        }
        this.adapter = adapter
        task = ExerciseListTask(activity!!).also {
            it.setTaskCallback(this)
            // Runs on the thread pool rather than AsyncTask's default serial executor, so other
            // tasks cannot hold it up.
            it.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "4", "Custom")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Passing true also interrupts a load that is still running, so the task does not outlive
        // the view it fills.
        task?.cancel(true)
    }

    override fun onDataTaskStart() {

    }

    /**
     * The list goes to the adapter as it is, even when it is null.
     */
    override fun onDataTaskResult(t: List<Exercise>?) {
        adapter?.setData(t)
    }

    override fun onDataTaskCancelled() {

    }

    companion object {
        /**
         * Either argument may be null. An unknown "from" value behaves like a missing one.
         */
        fun instance(from: String?, date: String?): CustomListFragment {
            val fragment = CustomListFragment()
            val bundle = Bundle()
            bundle.putString("from", from)
            bundle.putString("date", date)
            fragment.arguments = bundle
            return fragment
        }
    }
}
