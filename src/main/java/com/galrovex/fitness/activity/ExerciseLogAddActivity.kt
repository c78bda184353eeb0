/*
 * Builds one workout_log row per set from a form with a second column of fields, used only for
 * supersets (action type 2), and collects the rows in sets. readSet validates and converts the
 * form, and showSets lists what has been collected. save hands a copy of the rows to
 * ExerciseLogBatchTask on a background thread, then brings SomeDayActivity to the front for the
 * same date.
 */
package com.galrovex.fitness.activity

import android.content.ContentValues
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.galrovex.fitness.R
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.ExerciseLog
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.ExerciseLogBatchTask
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.UnitUtil
import com.tencent.stat.StatService
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Adds sets of the "exercise" extra on the "date" extra (yyyyMMdd, today when absent) to workout_log,
 * then returns to SomeDayActivity with "from"="add_log". The form is dialog_exercise_log_update.
 */
class ExerciseLogAddActivity : BaseActivity() {

    private lateinit var exercise: Exercise
    private lateinit var dateStr: String
    private val sets = ArrayList<ContentValues>()
    private val superset get() = exercise.actionType == 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_log_add)
        exercise = intent.getParcelableExtra("exercise")!!
        dateStr = intent.getStringExtra("date") ?: CalendarUtil.format_yyyyMMdd.format(Date())
        // dateStr must be in yyyyMMdd form, since it is parsed here and stored as each row's date.
        findViewById<Toolbar>(R.id.toolbar).title =
            SimpleDateFormat("E, dd MMM yyyy").format(CalendarUtil.format_yyyyMMdd.parse(dateStr)!!)
        setSupportActionBar(findViewById(R.id.toolbar))

        exercise.setName(findViewById(R.id.action_name_tv))
        // The unit labels ("min"/"cal" for cardio, else the chosen weight unit) as the edit dialog shows them
        ExerciseLog(-1, exercise.id, exercise.actionType, "", "", false, null, dateStr, null, null).also {
            it.exercise = exercise
            it.setWeightUnit(findViewById(R.id.weight_unit_tv), findViewById(R.id.weight_unit_tv2))
            it.setRepsUnit(findViewById(R.id.reps_unit_tv), findViewById(R.id.reps_unit_tv2))
        }
        // Distance fields follow cardio per part: for a single exercise only the first column, for
        // a superset each column by its own part. The assist switch shows only for a single
        // non-cardio exercise, and the second switch never shows.
        val cardio1 = if (superset) exercise.exercise1?.isCardio == true else exercise.isCardio
        val cardio2 = superset && exercise.exercise2?.isCardio == true
        show(superset, R.id.action_name_2_div)
        show(!superset && !exercise.isCardio, R.id.assist_switch, R.id.assist_switch_tv)
        show(false, R.id.assist_switch2, R.id.assist_switch_tv2)
        show(cardio1, R.id.distance_x_tv, R.id.distance_et, R.id.distance_unit_tv)
        show(cardio2, R.id.distance_x_tv2, R.id.distance_et2, R.id.distance_unit_tv2)

        findViewById<View>(R.id.cancel_btn).setOnClickListener { finish() }
        findViewById<View>(R.id.add_set_btn).setOnClickListener {
            // An invalid form shows the toast and adds nothing. A valid set is appended and the
            // list is redrawn, and the fields keep their values for the next set.
            readSet()?.let { sets.add(it); showSets() }
        }
        // Save writes the added sets, or the entered one when none was added
        findViewById<View>(R.id.save_btn).setOnClickListener {
            if (sets.isEmpty()) readSet()?.let { sets.add(it) }
            if (sets.isNotEmpty()) save()
        }
    }

    private fun show(visible: Boolean, vararg ids: Int) {
        ids.forEach { findViewById<View>(it).visibility = if (visible) View.VISIBLE else View.GONE }
    }

    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    /** The entered set as a workout_log row, or null (with the fill_all_data toast) when a field is empty or not a number. */
    private fun readSet(): ContentValues? {
        val (w1, r1, d1) = listOf(text(R.id.weight_et), text(R.id.reps_et), text(R.id.distance_et))
        val (w2, r2, d2) = listOf(text(R.id.weight_et2), text(R.id.reps_et2), text(R.id.distance_et2))
        val fields = if (superset) listOf(w1 to r1, w2 to r2) else listOf(w1 to r1)
        // Weight must parse as a float and reps as an integer in every used column. Distance may
        // be empty but otherwise must be a number, and d2 is checked even outside a superset.
        if (fields.any { (w, r) -> w.toFloatOrNull() == null || r.toIntOrNull() == null } ||
            listOf(d1, d2).any { it.isNotEmpty() && it.toFloatOrNull() == null }) {
            Toast.makeText(this, R.string.fill_all_data, Toast.LENGTH_SHORT).show()
            return null
        }
        return ContentValues().apply {
            put("action_id", exercise.id)
            put("action_type", exercise.actionType)
            // For superset weights 20 and 30 with reps 10 and 8, this stores height "20;30" and
            // reps "10;8", which ResultListTask splits on ';'.
            put("height", if (superset) "$w1;$w2" else w1)
            put("reps", if (superset) "$r1;$r2" else r1)
            put("assist", if (!superset && findViewById<Switch>(R.id.assist_switch).isChecked) 1 else 0)
            // The unit is stored with the row, so later totals can convert the weight from it.
            put("unit", UnitUtil.getWeightUnit())
            put("date", dateStr)
            put("time", System.currentTimeMillis().toString())
            // A superset keeps one distance slot per exercise, "-" for none, as SomeDayActivity writes it
            put("distance", if (!superset) d1 else if (d1.isEmpty() && d2.isEmpty()) "" else "${d1.ifEmpty { "-" }};${d2.ifEmpty { "-" }}")
            put("multi_action_ids", if (superset) "${exercise.exercise1?.id};${exercise.exercise2?.id}" else "")
            put("multi_action_types", if (superset) "${exercise.exercise1?.actionType};${exercise.exercise2?.actionType}" else "")
        }
    }

    private fun showSets() {
        val unit = findViewById<TextView>(R.id.weight_unit_tv).text
        // Each collected set becomes a line such as "1.  20 kg × 10", using the unit label
        // currently shown. A superset shows its joined values, e.g. "20;30".
        findViewById<TextView>(R.id.sets_tv).text = sets.mapIndexed { i, it ->
            "${i + 1}.  ${it.getAsString("height")} $unit × ${it.getAsString("reps")}"
        }.joinToString("\n")
    }

    private fun save() {
        StatService.trackCustomKVEvent(this, "log_add", null)
        // The task gets a copy, so its rows don't change if sets is changed later.
        val task = ExerciseLogBatchTask(this, ArrayList(sets))
        task.setTaskCallback(object : DataAsyncTask.Callback<Boolean> {
            override fun onDataTaskStart() {}

            // The result is not checked, so SomeDayActivity opens for dateStr either way. With
            // CLEAR_TOP and SINGLE_TOP, an instance already in the back stack has the activities
            // above it closed and receives the intent in onNewIntent rather than being recreated.
            override fun onDataTaskResult(result: Boolean?) {
                startActivity(Intent(this@ExerciseLogAddActivity, SomeDayActivity::class.java).apply {
                    putExtra("date", dateStr)
                    putExtra("from", "add_log")
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                })
                finish()
            }

            override fun onDataTaskCancelled() {}
        })
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
