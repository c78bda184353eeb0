/*
 * Shows the splash layout while PlanListTask loads the "system" plans on the shared thread pool.
 * It keeps five plans picked by id, builds each one's comma-joined exercise text and display name,
 * and appends them to NewHomeActivity's three static lists. The lists are filled together, so one
 * index refers to the same plan in each. It then opens NewHomeActivity in a fresh task. Back is
 * swallowed while loading, and every finish plays a fade.
 */
package com.galrovex.fitness.activity

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent

import com.galrovex.fitness.R
import com.galrovex.fitness.model.Plan
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.PlanListTask
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.TaskUtil
import com.tencent.stat.StatService

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is only brought to the front of an existing task, it finishes at once
        // and skips the layout, the stats start and the plan load.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        setContentView(R.layout.activity_splash)
        try {
            // A failure of the stats service is only logged, so the plan load still runs.
            StatService.startStatService(applicationContext, "YOUR_MTA_APP_KEY", "3.4.7")
        } catch (e: Exception) {
            Log.e("MTA", "MTA init error", e)
        }
        val task = PlanListTask(this)
        task.setTaskCallback(object : DataAsyncTask.Callback<List<Plan>> {
            override fun onDataTaskStart() {

            }

            override fun onDataTaskResult(t: List<Plan>?) {
                if (t != null) {
                    for (plan in t) {
                        if (plan.id == 1
                            || plan.id == 2
                            || plan.id == 3
                            || plan.id == 4
                            || plan.id == 24) {
                            val exercises = TaskUtil.parsePlanExercises(plan)
                            var output = ""
                            // For actionType 0 the name is resolved through ResourceUtil; other
                            // types use it as literal text. A comma follows every entry but the
                            // last, e.g. A, B, C gives "A,B,C", and a single exercise gets none.
                            exercises.forEachIndexed { index, exercise ->
                                output += if (exercise.actionType == 0) {
                                    ResourceUtil.getString(this@SplashActivity, exercise.name)
                                } else {
                                    exercise.name
                                }
                                if (exercises.size > 1 && index != exercises.size - 1)
                                    output += ","
                            }
                            NewHomeActivity.examplePlans.add(plan)
                            NewHomeActivity.exampleContents.add(output)
                            // The resolved plan name has every "Routine" removed, e.g. "Core
                            // Routine" becomes "Core " with the trailing space kept.
                            NewHomeActivity.exampleNames.add(ResourceUtil.getString(this@SplashActivity, plan.name).toString().replace("Routine", ""))
                        }
                    }
                    val intent = Intent(this@SplashActivity, NewHomeActivity::class.java)
                    // Clearing the task takes the splash off the back stack, so Back from the home
                    // screen cannot return here.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                }
            }

            override fun onDataTaskCancelled() {

            }
        })

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "system")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            // Back is consumed so the user cannot leave the splash while the plans load.
            KeyEvent.KEYCODE_BACK -> {
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha)
    }
}
