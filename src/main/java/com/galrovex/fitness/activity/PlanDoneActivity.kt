/*
 * Shows the summary screen after a plan is finished. It reads the plan and its logged exercises
 * from the intent extras. It starts a background count query whose callback later fills in the
 * done-times text. It then fills in the name, today's date and the duration synchronously. Finally
 * it merges exercise entries that share an id and action type, inflating one row per merged
 * exercise while totalling weight volume and cardio minutes.
 */
package com.galrovex.fitness.activity

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.galrovex.fitness.R
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.Plan
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.PlanDoneTask
import com.galrovex.fitness.utils.ExerciseListUtil
import com.galrovex.fitness.utils.UnitUtil
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 计划完成
 */
class PlanDoneActivity : BaseActivity() {
    /**
     * Read from the "plans" extra and dereferenced with !! throughout onCreate, so this screen
     * requires that extra.
     */
    private var plan: Plan? = null
    /**
     * May hold several entries for the same exercise, one per logged group of sets; onCreate
     * merges them before display.
     */
    private var exercises: ArrayList<Exercise>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_done)


        // get data
        plan = intent.getParcelableExtra("plans")
        exercises = intent.getParcelableArrayListExtra("exercise")

        // count this plan
        val task = PlanDoneTask(this)
        // Receives the count produced by PlanDoneTask and formats it into the done_x_times string.
        task.taskCallback = object : DataAsyncTask.Callback<Int> {

            override fun onDataTaskResult(t: Int?) {
                val format = resources.getString(R.string.done_x_times)
                val textView = findViewById<View>(R.id.done_times_tv) as TextView
                textView.text = java.lang.String.format(format, t)
            }

            override fun onDataTaskStart() {

            }

            override fun onDataTaskCancelled() {

            }
        }
        // The task runs on the thread pool, so its callback fires after the rest of onCreate has
        // already filled in the views; the id and type are passed as strings after the "query
        // count" action.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "query count", plan!!.id.toString(), plan!!.type.toString())

        // set plan name
        val planNameTv = findViewById<View>(R.id.plan_name_tv) as TextView
        // Type 10 plans keep a displayable name, while other plans keep a string resource name
        // that is resolved in this package through getIdentifier.
        val name: String? = if (plan!!.type == 10) {
            plan!!.name
        } else {
            resources.getString(resources.getIdentifier(plan!!.name,
                    "string", packageName))
        }
        planNameTv.text = name

        // set date
        val dateFormat = SimpleDateFormat("EEE,dd MMM yyyy")
        val dateTv = findViewById<View>(R.id.date_tv) as TextView
        // The date shown is the moment this screen opens, formatted with the default locale.
        dateTv.text = dateFormat.format(Date())

        // set duration
        setDuration()

        // set exercise info
        val layout = findViewById<View>(R.id.info_layout) as LinearLayout
        // These totals span all merged exercises, not a single row.
        var weightSum = 0f
        var cardioSum = 0f
        var hasCardio = false

        // process exercises of more sets
        val logs = ArrayList<Exercise>()
        // Each entry is matched against the merged list by id and actionType, and a match gets
        // this entry's sets appended; for example, entries of 2 and 3 sets for the same exercise
        // become one row reading "5 x name".
        for (e in exercises!!) {
            var flag = false
            for (merged in logs) {
                if (e.id == merged.id && e.actionType == merged.actionType) {
                    for (weight in e.weightListForPlan) {
                        merged.weightListForPlan.add(weight)
                    }
                    for (reps in e.repsListForPlan) {
                        merged.repsListForPlan.add(reps)
                    }
                    flag = true
                    break
                }
            }
            if (!flag) {
                // The deep copy lets later appends grow the merged lists without changing the
                // exercise objects taken from the intent list.
                logs.add(ExerciseListUtil.deepCopy(e))
            }
        }
        for (exercise in logs) {
            if (exercise.isCardio) {
                hasCardio = true
            }
            val view = LayoutInflater.from(this@PlanDoneActivity).inflate(R.layout.component_log_textview, null, false)
            val tv = view.findViewById<View>(R.id.info_tv) as TextView
            // For actionType 0 the name is a string resource name that must be looked up;
            // otherwise it is shown as stored, and the prefix is the number of sets.
            if (exercise.actionType == 0) {
                tv.text = "${exercise.weightListForPlan.size} x " + resources.getString(resources.getIdentifier(exercise.name, "string", packageName))
            } else {
                tv.text = "${exercise.weightListForPlan.size} x ${exercise.name}"
            }
            // Relies on repsListForPlan having an entry at every index of weightListForPlan.
            for (i in exercise.weightListForPlan.indices) {
                val weightStr = exercise.weightListForPlan[i]
                val repsStr = exercise.repsListForPlan[i]
                // Cardio sets add their minutes, kept in the reps list. Other sets add weight times reps,
                // e.g. sets of 20x10 and 25x8 give 400.
                if (exercise.isCardio) {
                    cardioSum += repsStr.toFloat()
                } else {
                    weightSum += weightStr.toFloat() * repsStr.toFloat()
                }
            }
            layout.addView(view)
        }

        val weightSumTv = findViewById<View>(R.id.weight_tv) as TextView
        // The Float prints with a decimal, for example "400.0" followed by the weight unit text.
        weightSumTv.text = "$weightSum${UnitUtil.getWeightUnitText()}"
        if (hasCardio) {
            findViewById<View>(R.id.cardio_info_layout).visibility = View.VISIBLE
            val cardioSumTv = findViewById<View>(R.id.cardio_tv) as TextView
            cardioSumTv.text = "$cardioSum${resources.getString(R.string.min)}"
        } else {
            // INVISIBLE, unlike GONE, keeps the cardio block's space in the layout.
            findViewById<View>(R.id.cardio_info_layout).visibility = View.INVISIBLE
        }
    }

    /**
     * 设置计时
     */
    private fun setDuration() {
        // The extra is in milliseconds and defaults to 0; for example, 150000 ms is 150 s, which
        // reaches 60 and shows "2" plus the minutes label because integer division truncates,
        // while 45000 ms shows "45s".
        val duration = intent.getLongExtra("plan duration", 0)
        if (duration / 1000 >= 60) {
            val durationStr = (duration / 1000 / 60).toInt().toString()
            val textView = findViewById<View>(R.id.duration_tv) as TextView
            textView.text = durationStr + resources.getString(R.string.min)
        } else {
            val durationStr = (duration / 1000).toInt().toString()
            val textView = findViewById<View>(R.id.duration_tv) as TextView
            textView.text = durationStr + "s"
        }
    }
}
