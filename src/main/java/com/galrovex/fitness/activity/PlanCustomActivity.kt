/*
 * Builds a new custom plan or edits an existing one passed in as a Plan under the "plans" extra.
 * An existing plan's encoded exercise and reps strings are matched against all exercises from
 * TaskUtil and turned into copies held in one shared list. The adapter, the selection broadcast
 * receiver and the add-set and delete callbacks all change that list and then hand it back to the
 * adapter with setData. On save the list is checked and encoded back into newline and dash
 * separated strings, then sent through PlanCustomTask with "insert_or_update". Delete sends only
 * the plan id with "delete" and then navigates away. The receiver is registered in onCreate and
 * unregistered in onDestroy, so exercises picked on other screens are added while this screen
 * exists.
 */
package com.galrovex.fitness.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.PlanCustomAdapter
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.Plan
import com.galrovex.fitness.model.PlanForBuilder
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.PlanCustomTask
import com.galrovex.fitness.utils.ExerciseListUtil
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.TaskUtil
import com.tencent.stat.StatService
import java.util.ArrayList

class PlanCustomActivity : BaseActivity() {
    private var adapter: PlanCustomAdapter? = null
    /**
     * Holds the plan's exercises in display order; each one's repsListForPlan holds one string per
     * set.
     */
    private var exercises = ArrayList<Exercise>()
    /**
     * Null means a new plan. It decides the toolbar title, whether the delete item is shown, and
     * whether save sends an id.
     */
    private var existedPlan: Plan? = null
    private var receiver: ExerciseSelectionReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_custom)

        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)

        // Must run before initRecyclerView, because the adapter is built with existedPlan.
        initData()

        initBroadCast()
        initRecyclerView()
        // Called after initRecyclerView because the adapter field is only assigned there.
        adapter?.setData(exercises)

        StatService.trackCustomKVEvent(this, "plan_builder", null)
    }

    override fun onDestroy() {
        // Pairs with the registerReceiver call in initBroadCast.
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.plan_custom_actions, menu)

        // A new plan has no id to delete, and delete() reads existedPlan with !!, so the item is
        // hidden.
        if (existedPlan == null && menu != null) {
            val deleteItem = menu.findItem(R.id.plan_custom_delete)
            deleteItem?.isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.plan_custom_save -> {
                save()
                true
            }
            R.id.plan_custom_delete -> {
                // Deletion runs only from the positive button; cancel just closes the dialog.
                AlertDialog.Builder(this)
                    .setTitle(R.string.sure_to_delete)
                    .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            delete()
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initData() {
        // Here "plans" holds a single Plan, while PlanCateActivity uses the same key for a list of
        // plans.
        existedPlan = intent.getParcelableExtra("plans")
        if (existedPlan != null) {
            findViewById<Toolbar>(R.id.toolbar).title = existedPlan!!.name

            val allExercises = TaskUtil.loadAllExercises(this)

            // Line i of exercises is "id-actionType" and line i of repsStr holds that exercise's
            // sets joined by "-". For example "12-0\n7-1" with "10-10-8\n30" gives exercise 12 of
            // action type 0 with sets [10, 10, 8], and exercise 7 of type 1 with [30].
            val exercisesStr = existedPlan!!.exercises!!.split("\n")
            val repsStr = existedPlan!!.repsStr!!.split("\n")

            for ((i, exerciseStr) in exercisesStr.withIndex()) {
                val exerPair = exerciseStr.split("-")
                for (e in allExercises) {
                    // Both id and actionType must match. A line with no match adds nothing, but
                    // the reps still come from repsStr[i], so the later lines stay aligned.
                    if (e.id == exerPair[0].toInt() && e.actionType == exerPair[1].toInt()) {
                        // Sets are written to the copy returned by deepCopy, not to the element of
                        // the loaded list.
                        val exercise = ExerciseListUtil.deepCopy(e)
                        val repStr = repsStr[i]
                        val reps = repStr.split("-")
                        exercise.repsListForPlan = ArrayList(reps)
                        exercises.add(exercise)
                        break
                    }
                }
            }
        }
        else {
            // add new plan
            findViewById<Toolbar>(R.id.toolbar).title = ResourceUtil.getString(this, "new_routine", "")
        }
    }

    private fun initBroadCast() {
        val filter = IntentFilter()
        // Only broadcasts with this exact action string reach the receiver.
        filter.addAction("Exercise_Builder_Exercise_Selected")
        receiver = ExerciseSelectionReceiver()
        registerReceiver(receiver, filter)
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)
        val adapter = PlanCustomAdapter(this, existedPlan)
        findViewById<RecyclerView>(R.id.list).adapter = adapter
        adapter.setOnViewClickedListener(object: PlanCustomAdapter.OnViewClickedListener {
            override fun onAddButtonClicked() {
                toSelectExercise()
            }

            override fun onAddSetButtonClicked(exercise: Exercise) {
                // The new set starts as an empty string, which save() rejects until the user fills
                // it in.
                exercise.repsListForPlan.add("")
                adapter.setData(exercises)
            }

            override fun onDelExerciseButtonClicked(exercise: Exercise) {
                // The break right after remove stops iteration over the list that was just
                // changed; remove itself drops the first element equal to exercise.
                for (e in exercises) {
                    if (e == exercise) {
                        exercises.remove(exercise)
                        break
                    }
                }
                adapter.setData(exercises)
            }

        })
        this.adapter = adapter
    }

    private fun toSelectExercise() {
        val intent = Intent(this, MuscleGroupActivity::class.java)
        intent.putExtra("from", "build_plan")
        startActivity(intent)
    }

    private fun delete() {
        // Only the id is filled; the other fields are empty because the task is run with "delete".
        val planBuilder = PlanForBuilder("", "", "", "")
        planBuilder.id = existedPlan!!.id.toString()
        val task = PlanCustomTask(this, planBuilder)
        task.setTaskCallback(object : DataAsyncTask.Callback<Boolean> {
            override fun onDataTaskStart() {}

            override fun onDataTaskResult(t: Boolean?) {
                // Navigation runs whatever t is. With no "from" extra it goes to the type-10 plan
                // list; with one it goes to NewHomeActivity. CLEAR_TOP and SINGLE_TOP bring an
                // instance already in the back stack forward and close the screens above it.
                finish()
                val from = intent.getStringExtra("from")
                if (from == null || from.isEmpty()) {
                    val intent = Intent(this@PlanCustomActivity, PlanListActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    intent.putExtra("type", 10)
                    intent.putExtra("title", getString(R.string.custom_plan))
                    startActivity(intent)
                }
                else {
                    val intent = Intent(this@PlanCustomActivity, NewHomeActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                }
            }

            override fun onDataTaskCancelled() {}
        })
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "delete")
    }

    private fun save() {
        val planName = adapter?.planName
        // Checks run in order (name, at least one exercise, every set filled), and the first
        // failure shows a toast and returns before any task is started.
        if (planName == null || planName.isEmpty()) {
            Toast.makeText(this, R.string.plan_name_cant_empty, Toast.LENGTH_SHORT).show()
            return
        }

        if (exercises.size == 0) {
            Toast.makeText(this, R.string.at_least_one_exercise, Toast.LENGTH_SHORT).show()
            return
        }

        // Separators go only between items, so exercise 12/type 0 with sets [10, 10, 8] and
        // exercise 7/type 1 with [30] give ids "12-0\n7-1" and reps "10-10-8\n30", the format
        // initData parses.
        val ids = StringBuffer()
        val reps = StringBuffer()
        for ((i, exercise) in exercises.withIndex()) {
            val repString = StringBuffer()
            for ((j, rep) in exercise.repsListForPlan.withIndex()) {
                // One empty set anywhere cancels the whole save, even after earlier exercises have
                // been encoded.
                if (rep == null || rep.isEmpty()) {
                    Toast.makeText(this, R.string.fill_all_data, Toast.LENGTH_SHORT).show()
                    return
                }
                repString.append(rep)
                if (j != exercise.repsListForPlan.size - 1) {
                    repString.append("-")
                }
            }
            reps.append(repString.toString())
            ids.append(exercise.id.toString() + "-" + exercise.actionType)

            if (i != exercises.size - 1) {
                ids.append("\n")
                reps.append("\n")
            }
        }

        // A null description is replaced so the !! in the constructor below does not throw.
        if (adapter?.planDesc == null) {
            adapter?.planDesc = ""
        }
        val planBuilder = PlanForBuilder(
            adapter!!.planName!!, adapter!!.planDesc!!, ids.toString(),
                reps.toString()
        )
        // An edited plan carries its existing id; a new plan leaves id unset and records the
        // builder-done event.
        if (existedPlan != null) {
            planBuilder.id = existedPlan!!.id.toString()
        }
        else {
            StatService.trackCustomKVEvent(this, "plan_builder_done", null)
        }
        val task = PlanCustomTask(this, planBuilder)
        task.setTaskCallback(object : DataAsyncTask.Callback<Boolean> {
            override fun onDataTaskStart() {}

            override fun onDataTaskResult(t: Boolean?) {
                // The screen closes only on a true result; false or null leaves it open with no
                // message.
                if (t != null && t) {
                    Toast.makeText(this@PlanCustomActivity, R.string.save_successfully, Toast.LENGTH_SHORT).show()
                    finish()
                }
            }

            override fun onDataTaskCancelled() {}
        })
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "insert_or_update")
    }

    /**
     * An inner class so it can reach this activity's exercises list and adapter.
     */
    inner class ExerciseSelectionReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val toAdd = intent?.getParcelableExtra<Exercise>("exercise")
            if (toAdd != null) {
                val exercise = ExerciseListUtil.deepCopy(toAdd)
                // A newly picked exercise starts with one empty set for the user to fill.
                exercise.repsListForPlan.add("")
                exercises.add(exercise)
                adapter?.setData(this@PlanCustomActivity.exercises)
            }
        }
    }
}
