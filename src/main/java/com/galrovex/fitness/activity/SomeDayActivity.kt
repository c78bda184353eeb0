/*
 * Lists every exercise log recorded on one day, given as the "date" extra in
 * CalendarUtil.format_yyyyMMdd form, and lets the user add, edit, delete, compare and copy those
 * logs. Each database change runs as an async task on AsyncTask.THREAD_POOL_EXECUTOR. Its callback
 * either hands the returned list straight to the adapter or re-runs queryExerciseLog, so the list
 * follows every change. The adapter's click listener, wired in initView, routes most actions to
 * the edit, delete and diff dialogs or to other screens. The "log_list_type" extra, kept in type,
 * is 0 for the editable view, and any value above 0 switches the options menu off.
 */
package com.galrovex.fitness.activity

import android.content.ContentValues
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.ExerciseLogAdapter
import com.galrovex.fitness.model.ExerciseLog
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.ExerciseLogBatchTask
import com.galrovex.fitness.task.ExerciseLogDeleteTask
import com.galrovex.fitness.task.ExerciseLogTask
import com.galrovex.fitness.task.ExerciseLogUpdateTask
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.ExerciseLogUtil
import com.galrovex.fitness.utils.UnitUtil
import com.galrovex.fitness.view.BodyStatDialog
import com.tencent.stat.StatService
import java.text.SimpleDateFormat

/**
 * Screen for a single day's logs. onLastTimeViewClick can start a further instance of it for
 * another date with list type 1.
 */
class SomeDayActivity : BaseActivity() {

    /**
     * Day shown, in CalendarUtil.format_yyyyMMdd form. Set once in onCreate and used as the key
     * for the query, delete and copy tasks.
     */
    private lateinit var dateStr: String
    private lateinit var adapter: ExerciseLogAdapter
    /**
     * Read from the "log_list_type" extra, default 0. The value 0 enables the options menu, values
     * above 0 disable its handling, and the adapter receives the same value.
     */
    private var type: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! makes a missing "date" extra throw here, before any view is built, since every
        // later query depends on it.
        dateStr = intent.getStringExtra("date")!!

        type = intent.getIntExtra("log_list_type", 0)
        // setContentView must precede initView, whose findViewById calls need the inflated layout
        // and which must create the adapter before queryExerciseLog delivers data.
        setContentView(R.layout.activity_someday)

        initView()
        queryExerciseLog()
        bannerView = findViewById(R.id.someday_banner)
        requestBanner()

        // Records an analytics event for opening this screen, with no key-value properties.
        StatService.trackCustomKVEvent(this, "log_someday", null)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only an intent whose "from" is "add_log" reloads the list. The "date" extra is not read
        // again, so the shown day stays the one from onCreate.
        if ("add_log" == intent?.getStringExtra("from")) {
            queryExerciseLog()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Only the editable view (type 0) gets the add and report actions.
        if (type == 0) {
            menuInflater.inflate(R.menu.exercise_log, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Matches onCreateOptionsMenu: with type above 0, no item is handled here.
        if (type > 0) {
            return super.onOptionsItemSelected(item)
        }

        return when (item.itemId) {
            R.id.add_exercise -> {
                var intent = Intent(this@SomeDayActivity, MuscleGroupActivity::class.java)
                // "from" = "add_log" is the same value onNewIntent checks before reloading, and
                // "date" tells the next screen which day to log against.
                intent.putExtra("from", "add_log")
                intent.putExtra("date", dateStr)
                startActivity(intent)
                true
            }
            R.id.to_group_report -> {
                var intent = Intent(this, MultiReportActivity::class.java)
                // SINGLE_TOP together with CLEAR_TOP reuses an existing MultiReportActivity on the
                // stack and finishes the activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initView() {
        try {
            // Reformats the stored day as "E, dd MMM yyyy" in the default locale. Any parse
            // failure is swallowed, and the toolbar keeps its layout title.
            val date = CalendarUtil.format_yyyyMMdd.parse(dateStr)
            findViewById<Toolbar>(R.id.toolbar).title = SimpleDateFormat("E, dd MMM yyyy").format(date)
        } catch (e: Exception) {

        }
        setSupportActionBar(findViewById(R.id.toolbar))

        findViewById<RecyclerView>(R.id.someday_list).layoutManager = LinearLayoutManager(this)

        // The adapter gets type and dateStr. Its dateStr is what the add buttons below pass on.
        adapter = ExerciseLogAdapter(this, type, dateStr)

        findViewById<RecyclerView>(R.id.someday_list).adapter = adapter

        adapter.setOnViewClickListener(object : ExerciseLogAdapter.OnViewClickListener {
            override fun onHeaderViewClick(log: ExerciseLog) {
                // Only exercises whose hidden flag is 0 open the detail screen. A null exercise
                // also does nothing, because null == 0 is false.
                if (log.exercise?.hidden == 0) {
                    startActivity(Intent(this@SomeDayActivity, ExerciseDetailActivity::class.java).apply {
                        putExtra("exercise", log.exercise as Parcelable)
                    })
                }
            }

            override fun onHeaderButtonClick(log: ExerciseLog) {
                // The header button opens the form with isAdd true, so saving inserts a new log
                // for that exercise (id -1). An item click edits the existing log instead.
                showEditDialog(log, true)
            }

            override fun onItemViewClick(log: ExerciseLog) {
                showEditDialog(log, false)
            }

            override fun onItemViewLongClick(log: ExerciseLog) {
                // Delete mode 0 removes one log. Mode 1, from a header, removes every log of that
                // exercise on this day.
                showDeleteDialog(log, 0)
            }

            override fun onHeaderViewLongClick(log: ExerciseLog) {
                showDeleteDialog(log, 1)
            }

            override fun onHeaderDelButtonClick(log: ExerciseLog) {
                showDiffDialog(log)
            }

            override fun onTimerButtonClick() {
            }

            override fun onAddExerciseButtonClick() {
                startActivity(Intent(this@SomeDayActivity, MuscleGroupActivity::class.java).apply {
                    putExtra("from", "add_log")
                    putExtra("date", adapter.dateStr)
                })
            }

            override fun onAddMomentButtonClick() {
                startActivity(Intent(this@SomeDayActivity, ExerciseLogNoteActivity::class.java).apply {
                    putExtra("date", adapter.dateStr)
                })
            }

            override fun onCopyButtonClick() {
                // BodyStatDialog is used here only for its date: the value field is hidden and
                // empty values are allowed, so confirm effectively carries just a date.
                val dialog = BodyStatDialog(this@SomeDayActivity)
                dialog.getValueEditText().visibility = View.GONE
                val hint: String = this@SomeDayActivity.getString(R.string.copy_to)
                dialog.setTitle(hint)
                dialog.setCheckEmptyValue(false)
                dialog.setOnConfirmListener(object : BodyStatDialog.OnConfirmListener {
                    override fun onConfirm(value: String, date: String) {
                        // Keeps the text before the first space and parses it as yyyy-M-d, then
                        // rewrites it in the storage format. Text that does not match makes parse
                        // throw.
                        val dateStr = date.split(" ")[0]
                        val date = SimpleDateFormat("yyyy-M-d").parse(dateStr)!!
                        val dstDate = CalendarUtil.format_yyyyMMdd.format(date)
                        batchCopyTo(dstDate)
                    }

                })
                dialog.show()
            }

            override fun onLastTimeViewClick(dateStr: String?) {
                // Opens another instance for the earlier date with type 1, the list type without
                // menu actions.
                val intent = Intent(adapter.context, SomeDayActivity::class.java)
                intent.putExtra("log_list_type", 1)
                intent.putExtra("date", dateStr)
                startActivity(intent)
            }
        })

    }

    /**
     * 批量复制到另一天
     */
    fun batchCopyTo(dst: String) {
        // Reads all logs of the shown day (dateStr) with ExerciseLogTask, then inserts a copy of
        // each under dst in one ExerciseLogBatchTask. The batch task is started only from the
        // first task's result callback, so the two tasks run in order.
        val task = ExerciseLogTask(this)
        task.setTaskCallback(object : DataAsyncTask.Callback<List<ExerciseLog>> {
            override fun onDataTaskResult(data: List<ExerciseLog>?) {
                // A null result skips the copy entirely. An empty list still starts the batch
                // task, with no rows.
                data?.also { logs ->
                    // 拼拼拼,把所有的数据进行拼接
                    val valuesList = ArrayList<ContentValues>()
                    for (log in logs) {
                        val values = ContentValues().also {
                            it.put("action_id", log.eid)
                            it.put("action_type", log.actionType)
                            // Each copy keeps the source's exercise, weight, reps, assist, unit,
                            // distance and multi-action fields but takes dst as its date. The
                            // weight is put under the key "height".
                            it.put("height", log.weight)
                            it.put("reps", log.reps)
                            it.put("assist", log.assist)
                            it.put("unit", log.unit)
                            it.put("date", dst)
                            // time is the moment of copying in epoch milliseconds, not the source
                            // log's time.
                            it.put("time", System.currentTimeMillis().toString())
                            it.put("multi_action_ids", log.multi_action_ids)
                            it.put("multi_action_types", log.multi_action_types)
                            it.put("distance", log.distance)
                        }
                        valuesList.add(values)
                    }

                    val batchTask = ExerciseLogBatchTask(this@SomeDayActivity, valuesList)
                    batchTask.setTaskCallback(object : DataAsyncTask.Callback<Boolean> {
                        override fun onDataTaskStart() {

                        }

                        override fun onDataTaskResult(data: Boolean?) {
                            // The toast appears whatever Boolean comes back. The shown list is not
                            // reloaded, since the copies belong to another day.
                            Toast.makeText(this@SomeDayActivity, this@SomeDayActivity.getString(R.string.save_successfully), Toast.LENGTH_SHORT).show()
                        }

                        override fun onDataTaskCancelled() {

                        }
                    })
                    batchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

                }
            }

            override fun onDataTaskStart() {

            }

            override fun onDataTaskCancelled() {
            }
        })

        // dateStr, the source day, is the task's only parameter.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dateStr)
    }

    /**
     * Loads the logs for dateStr off the main thread and replaces the adapter's data. Called from
     * onCreate, from an "add_log" new intent, and after each save in the edit form.
     */
    private fun queryExerciseLog() {
        val task = ExerciseLogTask(this)
        task.setTaskCallback(object : DataAsyncTask.Callback<List<ExerciseLog>> {
            override fun onDataTaskResult(data: List<ExerciseLog>?) {
                // A null result leaves the current list as it is.
                data?.also {
                    if (::adapter.isInitialized) {
                        adapter.setData(it)
                    }
                }
            }

            override fun onDataTaskStart() {

            }

            override fun onDataTaskCancelled() {
            }
        })

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dateStr)
    }

    /**
     * Builds an edit form for one log. A combined action (exercise actionType 2) shows a second
     * row of fields, and a cardio exercise shows distance instead of the assist switch. Save
     * checks the inputs, joins two-part values as "first;second" and runs ExerciseLogUpdateTask,
     * whose result triggers a reload.
     */
    private fun showEditDialog(log: ExerciseLog?, isAdd: Boolean) {
        // A null log opens nothing.
        log ?: return

        val layoutId = R.layout.dialog_exercise_log_update
        val contentView = View.inflate(this, layoutId, null)
        val nameTv = contentView.findViewById<TextView>(R.id.action_name_tv)
        val weightEt = contentView.findViewById<EditText>(R.id.weight_et)
        val weightTv = contentView.findViewById<TextView>(R.id.weight_unit_tv)
        val repsEt = contentView.findViewById<EditText>(R.id.reps_et)
        val repsTv = contentView.findViewById<TextView>(R.id.reps_unit_tv)
        val assistCheckBox = contentView.findViewById<Switch>(R.id.assist_switch)
        val assistTv = contentView.findViewById<TextView>(R.id.assist_switch_tv)
        val distanceXTv = contentView.findViewById<TextView>(R.id.distance_x_tv)
        val distanceEt = contentView.findViewById<EditText>(R.id.distance_et)
        val distanceUnitTv = contentView.findViewById<TextView>(R.id.distance_unit_tv)
        // 第二个动作
        val action2Div = contentView.findViewById<View>(R.id.action_name_2_div)
        val weight2Et = contentView.findViewById<EditText>(R.id.weight_et2)
        val weight2Tv = contentView.findViewById<TextView>(R.id.weight_unit_tv2)
        val reps2Et = contentView.findViewById<EditText>(R.id.reps_et2)
        val reps2Tv = contentView.findViewById<TextView>(R.id.reps_unit_tv2)
        val assist2CheckBox = contentView.findViewById<Switch>(R.id.assist_switch2)
        val assist2Tv = contentView.findViewById<TextView>(R.id.assist_switch_tv2)
        val distance2XTv = contentView.findViewById<TextView>(R.id.distance_x_tv2)
        val distance2Et = contentView.findViewById<EditText>(R.id.distance_et2)
        val distance2UnitTv = contentView.findViewById<TextView>(R.id.distance_unit_tv2)


        // The log fills its own fields. The second-row views are passed as well, so a combined log
        // can fill both rows.
        log.exercise?.setName(nameTv)
        log.setWeight(weightEt, weight2Et)
        log.setWeightUnit(weightTv, weight2Tv)
        log.setReps(repsEt, reps2Et)
        log.setRepsUnit(repsTv, reps2Tv)
        log.setDistance(distanceEt, distance2Et)
        assistCheckBox.isChecked = log.assist

        // For a combined action, both assist switches are hidden and each distance group shows
        // only for a cardio part. exercise1 and exercise2 are unwrapped with !!, so a combined
        // exercise lacking either part throws here.
        if (log.exercise?.actionType == 2) {
            /**
             * 如果是组合动作，就设置复杂的界面
             */
            assistCheckBox.visibility = View.GONE
            assist2CheckBox.visibility = View.GONE
            assistTv.visibility = View.GONE
            assist2Tv.visibility = View.GONE
            /**
             * 有氧的部分
             */
            distanceXTv.visibility = if (log.exercise?.exercise1!!.isCardio) View.VISIBLE else View.GONE
            distanceEt.visibility = if (log.exercise?.exercise1!!.isCardio) View.VISIBLE else View.GONE
            distanceUnitTv.visibility = if (log.exercise?.exercise1!!.isCardio) View.VISIBLE else View.GONE
            distance2XTv.visibility = if (log.exercise?.exercise2!!.isCardio) View.VISIBLE else View.GONE
            distance2Et.visibility = if (log.exercise?.exercise2!!.isCardio) View.VISIBLE else View.GONE
            distance2UnitTv.visibility = if (log.exercise?.exercise2!!.isCardio) View.VISIBLE else View.GONE
        } else {
            /**
             * 如果是单个动作，就隐藏第二个动作
             */
            action2Div.visibility = View.GONE
            if (log.exercise?.isCardio!!) {
                assistCheckBox.visibility = View.INVISIBLE
                assistTv.visibility = View.INVISIBLE
                // Only a single cardio exercise gets its distance field prefilled from
                // log.distance here.
                distanceEt.setText(log.distance)
            } else {
                assistCheckBox.visibility = View.VISIBLE
                assistTv.visibility = View.VISIBLE
            }

            distanceXTv.visibility = if (log.exercise?.isCardio!!) View.VISIBLE else View.INVISIBLE
            distanceEt.visibility = if (log.exercise?.isCardio!!) View.VISIBLE else View.INVISIBLE
            distanceUnitTv.visibility = if (log.exercise?.isCardio!!) View.VISIBLE else View.INVISIBLE
        }

        val dialog = AlertDialog.Builder(this).setView(contentView).create()

        contentView.findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            dialog.dismiss()
        }

        contentView.findViewById<TextView>(R.id.save_btn).setOnClickListener {
            // Weight and reps in the first row are required in every case. If either is empty, a
            // toast shows and the dialog stays open.
            if (weightEt.text.isNullOrEmpty() || repsEt.text.isNullOrEmpty()) {
                Toast.makeText(this@SomeDayActivity, R.string.fill_all_data, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // id -1 asks the update task for a new row; otherwise the log's own id is updated. The
            // log's date is used when set, else the screen's day.
            val id = if (isAdd) -1 else log.id
            val date = log.date ?: dateStr
            var heightSpan = weightEt.text.toString()
            var repsSpan = repsEt.text.toString()
            var assistCheckSpan = ""
            var distanceSpan = if (distanceEt.text.toString().isNotEmpty()) distanceEt.text.toString() else ""
            if (log.exercise?.actionType == 2) {
                if (weight2Et.text.isNullOrEmpty()) {
                    Toast.makeText(this@SomeDayActivity, R.string.fill_all_data, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (reps2Et.text.isNullOrEmpty()) {
                    Toast.makeText(this@SomeDayActivity, R.string.fill_all_data, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // Combined values are joined with ";", e.g. weights 20 and 15 give "20;15", and
                // reps 8 and 10 give "8;10".
                heightSpan = "${weightEt.text};${weight2Et.text}"
                repsSpan = "${repsEt.text};${reps2Et.text}"
                // 处理一下distance的问题
                val d1 = distanceEt.text.toString()
                val d2 = distance2Et.text.toString()
                // Distance keeps both slots and fills an empty one with "-": d1 "5" and d2 "" give
                // "5;-". When both are empty, assistCheckSpan supplies its value, which is still
                // "".
                distanceSpan = if (d1.isNotEmpty() || d2.isNotEmpty()) {
                    if (d1.isEmpty() && d2.isNotEmpty()) {
                        "-;$d2"
                    } else if (d1.isNotEmpty() && d2.isEmpty()) {
                        "$d1;-"
                    } else {
                        "$d1;$d2"
                    }
                } else {
                    assistCheckSpan
                }
            }

            if (isAdd) {
                StatService.trackCustomKVEvent(this@SomeDayActivity, "log_add", null)
            }
            // The assist flag comes only from the first switch. The unit is the current
            // UnitUtil.getWeightUnit setting, not the unit stored on the log.
            val task = ExerciseLogUpdateTask(this@SomeDayActivity, id, log.eid, log.actionType, heightSpan, repsSpan, assistCheckBox.isChecked, date, UnitUtil.getWeightUnit(), distanceSpan)
            if (log.actionType == 2) {
                // The two parts' ids and action types are joined "a;b" in the same way. Both
                // fields stay unset when either part is missing.
                if (log.exercise?.exercise1 != null && log.exercise?.exercise2 != null) {
                    task.multiActionIds = "${log.exercise?.exercise1!!.id};${log.exercise?.exercise2!!.id}"
                    task.multiActionTypes = "${log.exercise?.exercise1!!.actionType};${log.exercise?.exercise2!!.actionType}"
                }
            }
            task.setTaskCallback(object : DataAsyncTask.Callback<List<ExerciseLog>> {
                override fun onDataTaskStart() {
                }

                override fun onDataTaskResult(data: List<ExerciseLog>?) {
                    queryExerciseLog()
                }

                override fun onDataTaskCancelled() {
                }
            })
            // A combined log is saved only when both joined fields were set. The dialog is
            // dismissed in either case.
            if (log.actionType != 2) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } else {
                // 组合动作，再判断是否非空
                if (!task.multiActionIds.isNullOrEmpty() && !task.multiActionTypes.isNullOrEmpty()) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }
            dialog.dismiss()
        }


        dialog.show()
    }


    /**
     * Compares this day's totals for one exercise with its previous session from
     * ExerciseLogUtil.calLastTime. A null result opens no dialog.
     */
    private fun showDiffDialog(log: ExerciseLog) {
        if (log.exercise == null) {
            return
        }
        log.exercise!!.run {
            ExerciseLogUtil.calLastTime(dateStr, this@run, this@SomeDayActivity)?.also { lastMap ->
                val todayStat = ExerciseLogUtil.statBy(dateStr, this@run, this@SomeDayActivity)

                // Both maps are read with !!, so a missing key throws. Today's "totalVolume" is
                // compared with the last session's "totalWeight".
                val todayVolume = todayStat["totalVolume"]!!.toFloat()
                val todayReps = todayStat["totalReps"]!!.toFloat()
                val yesterdayVolume = lastMap["totalWeight"]!!.toFloat()
                val dialog = MaterialDialog(this@SomeDayActivity).apply {
                    customView(R.layout.dialog_log_diff)

                    // Cardio shows volume in minutes with a signed change and a percentage
                    // truncated toward zero: 30 today against 25 last time gives "+5.0 min, +20%".
                    if (this@run.isCardio) {
                        val totalVolumeTv = findViewById<TextView>(R.id.diff_total_volume_tv)
                        totalVolumeTv.text = todayStat["totalVolume"] + " min"

                        val diffVol = todayVolume - yesterdayVolume
                        findViewById<TextView>(R.id.diff_volume_increase_tv).text = String.format("%+.1f min, %+d%%", diffVol, (diffVol / yesterdayVolume * 100).toInt())
                    } else {
                        val totalVolumeTv = findViewById<TextView>(R.id.diff_total_volume_tv)
                        totalVolumeTv.text = String.format("%.1f %s", todayVolume, UnitUtil.getWeightUnitText())

                        val diffVol = todayVolume - yesterdayVolume
                        // Same change line with the weight unit text U: 1200 today against 1000
                        // last time gives "+200.0 U, +20%".
                        findViewById<TextView>(R.id.diff_volume_increase_tv).text = String.format("%+.1f %s, %+d%%", diffVol, UnitUtil.getWeightUnitText(), (diffVol / yesterdayVolume * 100).toInt())

                        val totalRepsTv = findViewById<TextView>(R.id.diff_total_reps_tv)
                        totalRepsTv.text = String.format("%d", todayReps.toInt())

                        val wrTv = findViewById<TextView>(R.id.diff_wr_tv)
                        // Average weight per rep is volume divided by reps, e.g. 1200 over 60 reps
                        // shows "20.00 U".
                        wrTv.text = String.format("%.2f %s", todayVolume / todayReps, UnitUtil.getWeightUnitText())
                    }

                }
                dialog.show()
            }

        }

    }

    /**
     * The parameter type hides the class field of the same name and picks the deletion: 0 deletes
     * one log, 1 deletes all logs of its exercise on this day, and any other value does nothing.
     */
    private fun showDeleteDialog(log: ExerciseLog?, type: Int) {
        AlertDialog.Builder(this)
                .setMessage(R.string.delete_log)
                .setPositiveButton(R.string.ok) { _, _ ->
                    when (type) {
                        0 -> {
                            deleteLog(log)
                        }
                        1 -> {
                            deleteLogsByExercise(log)
                        }
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    /**
     * The delete task takes a mode constant and then its arguments, here the log id and dateStr.
     * The returned list goes straight to the adapter without a separate query. A null log sends
     * the text "null" as id.
     */
    private fun deleteLog(log: ExerciseLog?) {
        val task = ExerciseLogDeleteTask(this)
        task.setTaskCallback(object : DataAsyncTask.Callback<List<ExerciseLog>> {
            override fun onDataTaskStart() {
            }

            override fun onDataTaskResult(data: List<ExerciseLog>?) {
                if (::adapter.isInitialized) {
                    adapter.setData(data)
                }
            }

            override fun onDataTaskCancelled() {
            }
        })

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ExerciseLogDeleteTask.DELETE_BY_LOG_ID, log?.id.toString(), dateStr)
    }

    private fun deleteLogsByExercise(log: ExerciseLog?) {
        val task = ExerciseLogDeleteTask(this)
        task.setTaskCallback(object : DataAsyncTask.Callback<List<ExerciseLog>> {
            override fun onDataTaskStart() {
            }

            override fun onDataTaskResult(data: List<ExerciseLog>?) {
                if (::adapter.isInitialized) {
                    adapter.setData(data)
                }
            }

            override fun onDataTaskCancelled() {
            }
        })

        // Deleting by exercise sends the exercise id and action type as text, followed by dateStr.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ExerciseLogDeleteTask.DELETE_BY_EXERCISE_AND_DATE, log?.eid.toString(), log?.actionType.toString(), dateStr)
    }

}
