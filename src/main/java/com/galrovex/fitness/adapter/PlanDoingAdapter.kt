/*
 * Shows each exercise of a plan in progress as a card with one editable row per set, and writes
 * whatever the user types straight back into that exercise's plan lists. Every bind rebuilds the
 * rows from scratch. Each row's two fields get text watchers that store the new string at the
 * row's index. Add-set and delete-exercise taps are handed to the PlanDoingListener given through
 * setPlanDoingListener, and until one is set those taps do nothing. For cardio exercises the two
 * fields swap lists: the first shows and edits repsListForPlan as minutes, and the second edits
 * weightListForPlan as calories.
 */
package com.galrovex.fitness.adapter

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galrovex.fitness.R
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.Plan
import com.galrovex.fitness.utils.UnitUtil

class PlanDoingAdapter(context: Context, val plan: Plan): BaseAdapter<Exercise, PlanDoingAdapter.PlanDoingHolder>(context) {
    private var plListener: PlanDoingListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanDoingHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_plan_doing, parent, false)
        return PlanDoingHolder(v)
    }

    override fun onBindViewHolder(holder: PlanDoingHolder, position: Int) {
        val exercise = data[position]
        // The context is cast to Activity here, so this adapter must be built with an Activity
        // context or binding throws ClassCastException.
        exercise.setIcon(holder.exerciseIconIV, context as Activity)
        exercise.setName(holder.exerciseNameTV)

        holder.addBtn.setOnClickListener {
            plListener?.onAddSetClickListener(exercise)
        }

        holder.delBtn.setOnClickListener {
            plListener?.onDelExerciseClickListener(exercise)
        }

        // Removes every child from index 1 onward and keeps only the first one, so rows left in a
        // recycled holder are dropped before this exercise's rows are added.
        holder.cellLayout.removeViews(1, holder.cellLayout.childCount - 1)
        // The row count comes from repsListForPlan, and weightListForPlan is read and written with
        // the same index, so it must be at least as long.
        val planDoingSize = exercise.repsListForPlan.size
        for (i in 0 until planDoingSize) {
            val v = LayoutInflater.from(context).inflate(R.layout.component_log_info, null, false)
            holder.cellLayout.addView(v)

            val logInfoSerialTV = v.findViewById<TextView>(R.id.log_info_serial_tv)
            // Serial numbers are 1-based, so i = 0 shows "1.".
            logInfoSerialTV.text = "${i + 1}."
            val logInfoWeightET = v.findViewById<EditText>(R.id.log_info_weight_et)
            val logInfoRepsET = v.findViewById<EditText>(R.id.log_info_reps_et)
            val logInfoWeightUnitTV = v.findViewById<TextView>(R.id.log_info_weight_unit_tv)
            val logInfoRepsUnitTV = v.findViewById<TextView>(R.id.log_info_reps_unit_tv)

            if (exercise.isCardio) {
                logInfoWeightET.setText("${exercise.repsListForPlan[i]}")
                logInfoRepsET.setText("${exercise.weightListForPlan[i]}")
                logInfoWeightUnitTV.setText(context.getString(R.string.min))
                logInfoRepsUnitTV.setText(context.getString(R.string.calories))
            }
            else {
                logInfoWeightET.setText("${exercise.weightListForPlan[i]}")
                logInfoRepsET.setText("${exercise.repsListForPlan[i]}")
                logInfoWeightUnitTV.text = UnitUtil.weightUnitText
                logInfoRepsUnitTV.setText(context.getString(R.string.repss))
            }

            // The watcher is added after setText above, so filling in the starting values does not
            // write them back. Every later edit stores the raw string, even an empty one, at index
            // i of the list this field maps to.
            logInfoWeightET.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (exercise.isCardio) {
                        exercise.repsListForPlan[i] = s.toString()
                    }
                    else {
                        exercise.weightListForPlan[i] = s.toString()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

            logInfoRepsET.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (exercise.isCardio) {
                        exercise.weightListForPlan[i] = s.toString()
                    }
                    else {
                        exercise.repsListForPlan[i] = s.toString()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

            // Rows alternate shades: rows 1 and 3 get colorLightLightGrey, and rows 2 and 4 get
            // colorLightLightLightGrey.
            if ((i + 1) % 2 == 0) {
                v.setBackgroundColor(context.resources.getColor(R.color.colorLightLightLightGrey))
            }
            else {
                v.setBackgroundColor(context.resources.getColor(R.color.colorLightLightGrey))
            }
        }
    }

    fun setPlanDoingListener(l: PlanDoingListener) {
        plListener = l
    }

    /**
     * Both callbacks receive the bound Exercise. The adapter itself never adds sets or removes
     * exercises.
     */
    interface PlanDoingListener {
        fun onAddSetClickListener(exercise: Exercise)
        fun onDelExerciseClickListener(exercise: Exercise)
    }

    inner class PlanDoingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cellLayout: LinearLayout = itemView.findViewById(R.id.plan_doing_cell_layout)

        var exerciseIconIV: ImageView = itemView.findViewById(R.id.exercise_iv)
        var exerciseNameTV: TextView = itemView.findViewById(R.id.exercise_tv)
        var addBtn: ImageView = itemView.findViewById(R.id.add_btn)
        var delBtn: ImageView = itemView.findViewById(R.id.del_btn)
    }
}
