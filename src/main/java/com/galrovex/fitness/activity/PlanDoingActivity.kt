package com.galrovex.fitness.activity

import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.PlanDoingAdapter
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.Plan
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.ExerciseLogBatchTask
import com.galrovex.fitness.task.PlanDoneTask
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.ExerciseListUtil
import com.galrovex.fitness.utils.TaskUtil
import com.galrovex.fitness.utils.UnitUtil
import com.tencent.stat.StatService

import java.util.ArrayList
import java.util.Date

class PlanDoingActivity : BaseActivity() {

    private var plan: Plan? = null
    /**
     * Each exercise's `repsListForPlan` and `weightListForPlan` are parallel lists, where index i
     * is set i. `isAllFinish` and `done()` both expect the two lists to have the same length.
     */
    internal var exercises: ArrayList<Exercise> = ArrayList()
    private var adapter: PlanDoingAdapter? = null
    private var duration: Long = 0
    private var startTime: Long = 0
    private var receiver: ExerciseSelectionReceiver? = null

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_doing)

        setSupportActionBar(findViewById(R.id.toolbar))

        // Every later use of `plan` goes through `!!`, so a missing "plans" extra makes the first
        // access after this line throw.
        plan = intent.getParcelableExtra("plans")

        // custom plans (type 10) store their title directly, built-in plans store a string resource name
        findViewById<Toolbar>(R.id.toolbar).title = if (plan!!.type == 10) plan!!.name else getString(resources.getIdentifier(plan!!.name, "string", packageName))

        // The receiver is registered first, so it exists for `onDestroy` to unregister. `initData`
        // must fill `exercises` before `initRecyclerView` hands the list to the adapter.
        initBroadCast()
        initData()
        initRecyclerView()

        startTime = System.currentTimeMillis()

        StatService.trackCustomKVEvent(this, "plan_doing", null)
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)

        super.onDestroy()
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.plan_doing_actions, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns false when any exercise has no sets or any weight or reps entry is null or blank. An
     * empty list returns true, so `done()` checks for emptiness separately.
     */
    private val isAllFinish: Boolean
        get() {
            for (temp in exercises) {
                if (temp.weightListForPlan!!.size == 0) return false
                if (temp.repsListForPlan!!.size == 0) return false
                for (weight in temp.weightListForPlan!!) {
                    if (weight.isNullOrEmpty()) return false
                }
                for (reps in temp.repsListForPlan!!) {
                    if (reps.isNullOrEmpty()) return false
                }
            }
            return true
        }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result: Boolean
        when (item.itemId) {
            R.id.plan_doing_add_exercise -> {
                run {
                    val intent = Intent(this, MuscleGroupActivity::class.java)
                    intent.putExtra("from", "plan doing")
                    startActivity(intent)
                }
                result = true
            }
            R.id.plan_doing_finish -> {
                done()
                result = true
            }
            else -> result = super.onOptionsItemSelected(item)
        }

        return result
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Back is handled on key up and returns true, which stops the default finish. The
            // activity closes only through the dialog's positive button.
            KeyEvent.KEYCODE_BACK -> if (event != null && event.action == KeyEvent.ACTION_UP) {
                // confirm quit
                val dialog = MaterialDialog(this).title(R.string.cancel_plan).message(R.string.quit_plan)
                dialog.negativeButton(R.string.cancel)
                dialog.positiveButton(R.string.quit_now) { finish() }
                dialog.show()

                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun initBroadCast() {
        val filter = IntentFilter()
        filter.addAction("Exercise_Builder_Exercise_Selected")

        receiver = ExerciseSelectionReceiver()
        registerReceiver(receiver, filter)
    }

    private fun initData() {
        // 筛选导入当天的计划动作
        val dayActions: List<String>?
        dayActions = if (plan!!.period == 1) {
            plan!!.exercises!!.split("\n")
        } else {
            val day = intent.getIntExtra("index", 0)
            plan!!.exercises!!.split(";")[day].split("\n")
        }

        val dayVolumes: List<String>?
        dayVolumes = if (plan!!.period == 1) {
            plan!!.repsStr!!.split("\n")
        } else {
            val day = intent.getIntExtra("index", 0)
            plan!!.repsStr!!.split(";")[day].split("\n")
        }

        val allExercises = TaskUtil.loadAllExercises(this)

        for (i in 0 until dayActions.size) {
            // Each action line has the form "id-actionType" and is matched against all loaded
            // exercises. A non-numeric part makes `parseInt` throw. A line with no match is
            // skipped, while its volume line at the same index is still ignored, so the pairing
            // stays aligned.
            val tempAction = dayActions[i].split("-")

            for (temp in allExercises) {
                if (temp.id == Integer.parseInt(tempAction[0]) && temp.actionType == Integer.parseInt(tempAction[1])) {
                    // Copying keeps the per-set lists of this session off the exercise objects
                    // returned by `loadAllExercises`.
                    val exercise = ExerciseListUtil.deepCopy(temp)

                    // The volume line is split into one reps entry per set. For example, "12-10-8"
                    // becomes three sets.
                    val tempVolume = dayVolumes[i].split("-")

                    exercise.repsListForPlan = ArrayList(tempVolume)
                    exercises.add(exercise)
                    break
                }
            }
        }

        // 初始化用来储存重量的 list
        for (exercise in exercises) {
            // Adds one blank weight per planned set so the weight list matches the reps list in
            // length.
            for (j in exercise.repsListForPlan!!.indices) {
                exercise.weightListForPlan!!.add("")
            }
        }

    }

    //creates RecyclerView for Exercises and Sets and Exercises
    private fun initRecyclerView() {

        findViewById<RecyclerView>(R.id.plan_doing_recyclerView).layoutManager = LinearLayoutManager(this)
        val adapter = PlanDoingAdapter(this, plan!!)
        findViewById<RecyclerView>(R.id.plan_doing_recyclerView).adapter = adapter
        adapter.setPlanDoingListener(object : PlanDoingAdapter.PlanDoingListener {
            override fun onAddSetClickListener(exercise: Exercise) {
                // Appends a blank entry to both lists together so they stay the same length.
                exercise.repsListForPlan!!.add("")
                exercise.weightListForPlan!!.add("")
                adapter.setData(exercises)
            }

            override fun onDelExerciseClickListener(exercise: Exercise) {
                // Removes by equality on `Exercise`, then refreshes the adapter with the shortened
                // list.
                exercises.remove(exercise)
                adapter.setData(exercises)
            }
        })

        adapter.setData(exercises)
        this.adapter = adapter
    }


    private fun done() {
        if (exercises.size == 0) {
            Toast.makeText(this, R.string.at_least_one_exercise, Toast.LENGTH_SHORT).show()
            return
        }

        if (!isAllFinish) {
            Toast.makeText(this, R.string.fill_all_data, Toast.LENGTH_SHORT).show()
            return
        }

        // Measured from the `startTime` set in `onCreate`, so it includes all time spent on this
        // screen.
        duration = System.currentTimeMillis() - startTime

        val logs = ArrayList<ContentValues>()
        for (exercise in exercises) {
            // Loops over the weight indices and reads reps at the same index. This relies on the
            // two lists being the same length.
            for (i in exercise.weightListForPlan!!.indices) {
                val log = ContentValues()
                log.put("action_id", exercise.id)
                log.put("action_type", exercise.actionType)
                // For cardio exercises the lists are stored swapped: the reps-list value goes into
                // "height" and the weight-list value goes into "reps".
                if (exercise.isCardio) {
                    log.put("height", exercise.repsListForPlan!![i])
                    log.put("reps", exercise.weightListForPlan!![i])
                } else {
                    log.put("height", exercise.weightListForPlan!![i])
                    log.put("reps", exercise.repsListForPlan!![i])
                }
                log.put("assist", 0)
                log.put("unit", UnitUtil.weightUnitText)
                log.put("date", CalendarUtil.format_yyyyMMdd.format(Date()))
                // Every row gets its own millisecond timestamp as a string, while "date" holds
                // only the day.
                log.put("time", System.currentTimeMillis().toString())
                log.put("multi_action_ids", "")
                log.put("multi_action_types", "")
                logs.add(log)
            }
        }

        val batchTask = ExerciseLogBatchTask(this, logs)
        batchTask.setTaskCallback(object : DataAsyncTask.Callback<Boolean?> {
            override fun onDataTaskStart() {}

            // The result value is not checked. Any result leads on to recording the finished plan.
            override fun onDataTaskResult(result: Boolean?) {
                StatService.trackCustomKVEvent(this@PlanDoingActivity, "plan_doing_done", null)
                toDonePage()
            }

            override fun onDataTaskCancelled() {}
        })
        batchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun toDonePage() {
        val doneTask = PlanDoneTask(this)
        doneTask.values.put("pid", plan!!.id)
        doneTask.values.put("pname", plan!!.name)
        // Uses the same "index" extra that `initData` used to choose the day.
        doneTask.values.put("dayIndex", intent.getIntExtra("index", 0))
        doneTask.values.put("isCustom", plan!!.type == 10)
        doneTask.values.put("date", System.currentTimeMillis())
        doneTask.values.put("duration", duration)
        // Calories are saved as an empty string here.
        doneTask.values.put("calories", "")
        doneTask.values.put("ptype", plan!!.type)
        doneTask.setTaskCallback(object : DataAsyncTask.Callback<Int?> {
            override fun onDataTaskStart() {}

            override fun onDataTaskResult(result: Int?) {
                val doneIntent = Intent(this@PlanDoingActivity, PlanDoneActivity::class.java)
                // The completion screen receives the plan, the exercises with their entered sets,
                // and the duration.
                doneIntent.putExtra("plans", plan!!)
                doneIntent.putParcelableArrayListExtra("exercise", exercises)
                doneIntent.putExtra("plan duration", duration)
                startActivity(doneIntent)
                // Finishing here removes this screen from the back stack after the completion
                // screen starts.
                finish()
            }

            override fun onDataTaskCancelled() {}
        })
        // "insert" is passed as the task's execute parameter.
        doneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "insert")
    }

    inner class ExerciseSelectionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only intents that carry an "exercise" extra add anything. Other broadcasts with this
            // action are ignored.
            val exercise = intent?.getParcelableExtra<Exercise>("exercise")
            if (exercise != null) {
                // The incoming exercise is copied and given one blank set with matching reps and
                // weight entries before it is appended. The adapter is refreshed only if
                // `initRecyclerView` has already run.
                val ex = ExerciseListUtil.deepCopy(exercise)

                ex.repsListForPlan!!.add("")
                ex.weightListForPlan!!.add("")
                exercises.add(ex)
                adapter?.setData(exercises)
            }
        }
    }

}
