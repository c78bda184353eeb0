/*
 * Shows the user's profile as a list of chart widgets plus workout, favorite and note counts,
 * drawn by ProfileAdapter. Every onResume recounts the totals and runs a WidgetTask "query", whose
 * result is stored in `widgets` and pushed to the adapter. New widgets come from the per-week
 * action, the body list dialog or a "widget_exercise_selected" broadcast. Each path first checks
 * `widgets` for a duplicate, then runs WidgetTask "add". Removal runs "delete" after a confirm
 * dialog. Full-screen charts get their data through companion fields rather than through the
 * intent.
 */
package com.galrovex.fitness.activity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bmob.v3.BmobUser
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.BaseAdapter
import com.galrovex.fitness.adapter.ProfileAdapter
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.FPUser
import com.galrovex.fitness.model.MuscleGroup
import com.galrovex.fitness.model.Widget
import com.galrovex.fitness.model.WidgetBody
import com.galrovex.fitness.model.WidgetExercise
import com.galrovex.fitness.model.WidgetPerWeek
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.WidgetTask
import com.galrovex.fitness.utils.ProfileUtil
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.UnitUtil
import com.tencent.stat.StatService
import java.util.Properties

class ProfileActivity : BaseActivity() {
    /**
     * Kept so onResume and the task callbacks can push counts and widget lists. It stays null
     * until onCreate assigns it after the listeners are set.
     */
    private var adapter: ProfileAdapter? = null
    private var broadcastReceiver: ExerciseSelectionBroadCast? = null
    /**
     * Holds the last widget list a WidgetTask returned, and all three duplicate checks read it.
     * Until the first query returns it is null, so the checks find nothing and any add goes
     * through.
     */
    private var widgets: List<Widget>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setSupportActionBar(findViewById(R.id.toolbar))

        val profileList = findViewById<RecyclerView>(R.id.profile_list)
        profileList.layoutManager = LinearLayoutManager(this)

        val profileAdapter = ProfileAdapter(this)
        findViewById<RecyclerView>(R.id.profile_list).adapter = profileAdapter
        profileAdapter.setWidgetClickListener(object : ProfileAdapter.OnWidgetClickListener<Widget> {
            override fun onAddBodyButtonClicked(m: Widget) {
                val intent = Intent(this@ProfileActivity, BodyStatActivity::class.java)
                // Only body widgets send an "index" extra. Other widget types open
                // BodyStatActivity without one.
                if (m is WidgetBody) {
                    intent.putExtra("index", m.bodyTypeId)
                }
                startActivity(intent)
            }

            override fun onRemoveButtonClicked(m: Widget) {
                // The widget is deleted only from the positive button. Cancel closes the dialog
                // and changes nothing.
                AlertDialog.Builder(this@ProfileActivity)
                        .setTitle(R.string.sure_to_delete)
                        .setMessage(null)
                        .setNegativeButton(R.string.cancel) { _, _ -> }
                        .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                this@ProfileActivity.removeWidget(m)
                            }
                        }).show()
            }

            override fun onFullScreenButtonClicked(m: Widget) {
                // A widget whose chart has no data gets the "no_data" toast instead of opening the
                // full-screen view.
                if (m.chart?.data != null) {
                    // The chart objects are left in the companion fields just before the activity
                    // starts. The intent itself carries only "chart_type" and "legend".
                    g_xValueFormatter = m.chart!!.xAxis.valueFormatter

                    val intent = Intent(this@ProfileActivity, FullScreenChartActivity::class.java)
                    if (m is WidgetPerWeek) {
                        g_BarData = m.chart!!.data.barData
                        // The chart_type codes set here are 0 for the per-week bar chart, 1 for an
                        // exercise line chart and 2 for a body line chart.
                        intent.putExtra("chart_type", 0)
                        intent.putExtra("legend", "")
                    } else if (m is WidgetExercise) {
                        g_lineData = m.chart!!.data.lineData
                        intent.putExtra("chart_type", 1)
                        // When actionType is 0, the exercise name is a string resource key and is
                        // resolved through getIdentifier. Any other actionType uses the stored
                        // name as is.
                        val name = if (m.exercise!!.actionType == 0) {
                            resources.getString(resources.getIdentifier(m.exercise!!.name, "string", packageName))
                        } else {
                            m.exercise!!.name
                        }
                        val subType = resources.getString(resources.getIdentifier(m.stringForSubType(), "string", packageName))
                        // The legend reads "name (unit) - subType". Cardio exercises use the "min"
                        // string as the unit, and all others use the current weight unit text.
                        intent.putExtra("legend",
                                if (m.exercise!!.isCardio) {
                                    "${name} (${ResourceUtil.getString(this@ProfileActivity, "min", "")}) - ${subType}"
                                } else {
                                    "${name} (${UnitUtil.getWeightUnitText()}) - ${subType}"
                                })
                    } else if (m is WidgetBody) {
                        g_lineData = m.chart!!.data.lineData

                        val body = resources.getString(resources.getIdentifier(m.stringForBodyPart(), "string", packageName))
                        intent.putExtra("chart_type", 2)
                        intent.putExtra("legend", body)
                    }
                    startActivity(intent)
                } else {
                    Toast.makeText(this@ProfileActivity, ResourceUtil.getString(this@ProfileActivity, "no_data", ""), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onWorkoutNumberClicked() {
                val intent = Intent(this@ProfileActivity, HomeActivity::class.java)
                startActivity(intent)
            }

            override fun onExerciseNumberClicked() {
                val intent = Intent(this@ProfileActivity, ExerciseListActivity::class.java)
                // Builds a MuscleGroup with id 100 and key "favorites" in place, so the exercise
                // list opens on that group.
                intent.putExtra("group", MuscleGroup(100, "Favorites", "favorites", "icon_favorites", 0))
                startActivity(intent)
            }

            override fun onMomentNumberClicked() {
                val intent = Intent(this@ProfileActivity, MomentsActivity::class.java)
                startActivity(intent)
            }
        })
        // Tapping any widget opens the same action list. Index 0 adds a per-week widget. Index 1
        // opens MuscleGroupActivity with from=add_widget, and the exercise widget is only added
        // later, when the broadcast handled by ExerciseSelectionBroadCast arrives.
        profileAdapter.onItemClickListener = object : BaseAdapter.OnItemClickListener<Widget> {
            override fun onItemClick(m: Widget) {
                MaterialDialog(profileAdapter.context).show {
                    listItems(res = R.array.widget_actionlist) { _, index, _ ->
                        when (index) {
                            0 -> handleWorkoutsPerWeek()
                            1 -> {
                                val intent = Intent(this@ProfileActivity, MuscleGroupActivity::class.java)
                                intent.putExtra("from", "add_widget")
                                startActivity(intent)
                            }
                            2 -> {
                                // Closes the action list before opening the body part list. The
                                // chosen index becomes the widget's bodyTypeId.
                                dismiss()
                                MaterialDialog(context).show {
                                    listItems(res = R.array.widget_body_list) { _, idx, _ ->
                                        this@ProfileActivity.handleBodyMeasurement(idx)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        adapter = profileAdapter

        // The receiver is registered here and only unregistered in onDestroy. It therefore still
        // handles selections while another activity is on top.
        val intentFilter = IntentFilter()
        intentFilter.addAction("widget_exercise_selected")
        broadcastReceiver = ExerciseSelectionBroadCast()
        registerReceiver(broadcastReceiver, intentFilter)
    }

    override fun onDestroy() {
        unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // With no logged-in user the toolbar title is "FitPal". Otherwise it is the username.
        val user = BmobUser.getCurrentUser(FPUser::class.java)

        findViewById<Toolbar>(R.id.toolbar).title = if (user == null) "FitPal" else user.username

        // The counts are recomputed on every resume, so changes made on other screens show on
        // return.
        val totalWorkout = ProfileUtil.totalWorkoutNumber(this)
        val totalFavorites = ProfileUtil.totalFavorites(this)
        val totalNotes = ProfileUtil.totalNotes(this)
        adapter?.setNumbers(totalWorkout, totalFavorites, totalNotes)

        // A null widget with the "query" command loads the stored list. This callback assigns the
        // result even when it is null, while the add and delete callbacks ignore a null result.
        val task = WidgetTask(this, null)
        task.taskCallback = object : DataAsyncTask.Callback<List<Widget>> {
            override fun onDataTaskStart() {}

            override fun onDataTaskResult(t: List<Widget>?) {
                widgets = t
                adapter?.setData(t)
            }

            override fun onDataTaskCancelled() {}
        }

        // THREAD_POOL_EXECUTOR lets this query and any add or delete run at the same time.
        // Whichever result arrives last sets `widgets` and the adapter data.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "query")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.profile_actions, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.to_article -> {
                startActivity(Intent(this, ArticlesActivity::class.java))
                return true
            }
            R.id.to_body -> {
                startActivity(Intent(this, BodyStatActivity::class.java))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * These are static and shared by every instance. They are set only in
         * onFullScreenButtonClicked and never cleared here, so they keep the last chart's data.
         */
        var g_BarData: BarData? = null
        var g_lineData: LineData? = null
        var g_xValueFormatter: IAxisValueFormatter? = null
    }

    /**
     * part is the index picked from widget_body_list. Only one body widget is allowed per part.
     */
    internal fun handleBodyMeasurement(part: Int) {
        if (isBodyExisted(part)) return

        val widget = WidgetBody()
        widget.bodyTypeId = part

        addWidget(widget)
    }

    private fun handleExercise(exercise: Exercise, type: Int) {
        // Cardio exercises always get subType 0, and other exercises get the dialog type shifted
        // up by one. For example, type 0 gives subType 1 and type 2 gives 3.
        val subType = if (exercise.isCardio) 0 else type + 1
        // The duplicate check uses the derived subType, so the same non-cardio exercise can hold
        // one widget per type.
        if (isExerciseExisted(subType, exercise)) return

        val widget = WidgetExercise()
        widget.exercise = exercise
        widget.subType = subType

        addWidget(widget)
    }

    internal fun handleWorkoutsPerWeek() {
        if (isWorkoutsPerWeekExisted()) return

        val widget = WidgetPerWeek()
        addWidget(widget)
    }

    /**
     * All three add paths share this method. The task's "add" result replaces the list only when
     * it is non-null.
     */
    private fun addWidget(widget: Widget) {
        val task = WidgetTask(this, widget)
        task.taskCallback = object : DataAsyncTask.Callback<List<Widget>> {
            override fun onDataTaskStart() {}

            override fun onDataTaskResult(t: List<Widget>?) {
                t?.let {
                    this@ProfileActivity.widgets = t
                    adapter?.setData(it)
                }

                // send analytic data
                val prop = Properties()
                prop.setProperty("type", widget.type.toString())
                StatService.trackCustomKVEvent(this@ProfileActivity, "widget_add", prop)
            }

            override fun onDataTaskCancelled() {}
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "add")
    }

    /**
     * Runs the "delete" command for this widget. A null result leaves `widgets` and the adapter
     * unchanged.
     */
    internal fun removeWidget(widget: Widget) {
        val task = WidgetTask(this, widget)
        task.taskCallback = object : DataAsyncTask.Callback<List<Widget>> {
            override fun onDataTaskStart() {}

            override fun onDataTaskResult(t: List<Widget>?) {
                t?.let {
                    this@ProfileActivity.widgets = t
                    adapter?.setData(it)
                }
            }

            override fun onDataTaskCancelled() {}
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "delete")
    }

    private fun isWorkoutsPerWeekExisted(): Boolean {
        widgets?.let { list ->
            for (widget in list) {
                // Type 0 marks the per-week widget, so at most one such widget can be added.
                if (widget.type == 0) return true
            }
        }
        return false
    }

    private fun isBodyExisted(part: Int): Boolean {
        widgets?.let { list ->
            for (widget in list) {
                if (widget is WidgetBody && widget.bodyTypeId == part) return true
            }
        }
        return false
    }

    private fun isExerciseExisted(type: Int, exercise: Exercise): Boolean {
        widgets?.let { list ->
            for (widget in list) {
                // A match needs the same subType, exercise id and actionType. The same id with a
                // different actionType counts as a different exercise.
                if (widget is WidgetExercise && widget.subType == type
                        && widget.exercise?.id == exercise.id && widget.exercise?.actionType == exercise.actionType) return true
            }
        }
        return false
    }


    inner class ExerciseSelectionBroadCast : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            // If the intent is null, nothing happens. When the intent is present, a missing
            // "widget_exercise_type" extra reads as 0, so only a missing exercise stops the add.
            val exercise = p1?.getParcelableExtra<Exercise>("exercise")
            val type = p1?.getIntExtra("widget_exercise_type", 0)
            if (exercise != null && type != null) {
                handleExercise(exercise, type)
            }
        }
    }
}
