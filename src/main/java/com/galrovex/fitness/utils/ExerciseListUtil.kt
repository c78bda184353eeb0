package com.galrovex.fitness.utils

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import androidx.appcompat.app.AlertDialog
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.MuscleGroupActivity
import com.galrovex.fitness.model.Exercise

/** Hands an exercise picked in the lists back to the screen that opened the picker. */
object ExerciseListUtil {

    /** An independent copy, nested exercises and plan lists included (a Parcel round trip). */
    fun deepCopy(e: Exercise): Exercise {
        val parcel = Parcel.obtain()
        try {
            e.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return Exercise.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    fun handleSelectionFromBuilder(m: Exercise, activity: Activity?) = select(m, activity, null)

    fun handleSelectionFromPlanBuilder(m: Exercise, activity: Activity?) = select(m, activity, null)

    fun handleSelectionFromPlanDoing(m: Exercise, activity: Activity?) = select(m, activity, null)

    /** Asks which chart the widget shows: 0 max weight, 1 volume, 2 max reps (cardio has only duration). */
    fun handleSelectionFromWidget(m: Exercise, activity: Activity?) {
        if (activity == null) return
        if (m.isCardio) return select(m, activity, 0)
        val items = arrayOf(R.string.maxWeight, R.string.totalVolume, R.string.maxReps).map { activity.getString(it) }
        AlertDialog.Builder(activity).setItems(items.toTypedArray()) { _, which -> select(m, activity, which) }.show()
    }

    private fun select(m: Exercise, activity: Activity?, widgetType: Int?) {
        if (activity == null) return
        val intent = Intent(if (widgetType == null) "Exercise_Builder_Exercise_Selected" else "widget_exercise_selected")
        intent.putExtra("exercise", m)
        widgetType?.let { intent.putExtra("widget_exercise_type", it) }
        activity.sendBroadcast(intent)
        // closes the exercise list and the muscle group screen under it
        activity.startActivity(Intent(activity, MuscleGroupActivity::class.java).putExtra("close", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }
}
