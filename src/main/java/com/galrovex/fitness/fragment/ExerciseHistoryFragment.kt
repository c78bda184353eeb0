/*
 * Shows the stat history of one exercise as a list, and each row opens a day view for that row's
 * date. `instance` puts the exercise into the arguments, and `onCreate` reads it back out.
 * `onViewCreated` then builds the adapter around that exercise and starts an `ExerciseStatTask`.
 * The task's callback shows or hides the list and passes rows to the adapter. `onDestroyView`
 * cancels the task, so its lifetime follows the view.
 */
package com.galrovex.fitness.fragment

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.SomeDayActivity
import com.galrovex.fitness.adapter.BaseAdapter
import com.galrovex.fitness.adapter.ExerciseHistoryAdapter
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.ExerciseStat
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.ExerciseStatTask

class ExerciseHistoryFragment : BaseFragment() {

    companion object {
        /**
         * Stores the exercise under "exercise", and a null is stored as is; a null later makes the
         * `!!` in `onViewCreated` throw.
         */
        fun instance(exercise: Exercise?): ExerciseHistoryFragment {
            return ExerciseHistoryFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("exercise", exercise)
                }
            }
        }
    }

    private var exercise: Exercise? = null
    private var adapter: ExerciseHistoryAdapter? = null
    private var task: AsyncTask<*, *, *>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read here so that the value is set before `onViewCreated` uses it.
        exercise = arguments?.getParcelable("exercise")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exercise_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.history_list).apply {
            layoutManager = LinearLayoutManager(requireContext())

            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))

            // The `!!` throws a NullPointerException when the arguments held no exercise.
            adapter = ExerciseHistoryAdapter(requireContext(), exercise!!).apply {
                setOnItemClickListener(object : BaseAdapter.OnItemClickListener<ExerciseStat> {
                    override fun onItemClick(m: ExerciseStat) {
                        val date = m.date

                        // Starts `SomeDayActivity` with a fixed `log_list_type` of 1 and the
                        // tapped row's date.
                        context.startActivity(Intent(context,SomeDayActivity::class.java).apply {
                            putExtra("log_list_type", 1)
                            putExtra("date", date)
                        })
                    }
                })

                // Inside this nested `apply`, a bare `adapter` would resolve to the RecyclerView's
                // property, so the fragment field is set explicitly; the task callback reaches the
                // adapter through that field.
                this@ExerciseHistoryFragment.adapter = this
            }
        }

        // Runs off the main thread with the exercise id as a string plus its group; exercise is
        // non-null here, since the !! above would already have thrown. Kept so that onDestroyView
        // can cancel it.
        task = ExerciseStatTask(requireContext()).apply {
            this.setTaskCallback(object : DataAsyncTask.Callback<List<ExerciseStat>> {
                override fun onDataTaskStart() {
                }

                override fun onDataTaskResult(data: List<ExerciseStat>?) {
                    // A null or empty result hides the whole list rather than showing an empty
                    // one; any non-empty result makes the list visible again and replaces the
                    // adapter's data.
                    if (data == null || data.isEmpty()) {
                        requireView().findViewById<RecyclerView>(R.id.history_list).visibility = View.GONE
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.history_list).visibility = View.VISIBLE
                        adapter?.setData(data)
                    }
                }

                override fun onDataTaskCancelled() {
                }

            })
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exercise?.id.toString(), exercise?.group)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelled along with the view it fills; a cancelled task skips its result.
        task?.cancel(true)
    }
}
