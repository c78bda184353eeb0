/*
 * Lays out data as rows 1 to data.size, between a header at position 0 and a footer at the last
 * position. Edits are written straight back into planName, planDesc and each exercise's
 * repsListForPlan. Button taps in the rows and footer only go to the OnViewClickedListener, which
 * decides how data changes; no code here adds or removes exercises.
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

/**
 * The plan editor: a header with name and description, one row per exercise with one field per set
 * (edits go straight into repsListForPlan), and a footer button that adds an exercise.
 */
class PlanCustomAdapter(context: Context, plan: Plan?) : BaseAdapter<Exercise, RecyclerView.ViewHolder>(context) {
    var planName: String? = plan?.name
    var planDesc: String? = plan?.desc
    private var viewListener: OnViewClickedListener? = null

    interface OnViewClickedListener {
        fun onAddButtonClicked()
        fun onAddSetButtonClicked(exercise: Exercise)
        fun onDelExerciseButtonClicked(exercise: Exercise)
    }

    fun setOnViewClickedListener(l: OnViewClickedListener) {
        viewListener = l
    }

    /**
     * There are two extra positions: with 3 exercises the count is 5, with the header at 0,
     * exercises at 1–3 and the footer at 4.
     */
    override fun getItemCount(): Int = data.size + 2

    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> 0
        data.size + 1 -> 2
        else -> 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            0 -> R.layout.item_plan_custom_header
            2 -> R.layout.item_plan_custom_footer
            else -> R.layout.item_plan_doing
        }
        val v = LayoutInflater.from(context).inflate(layout, parent, false)
        // The header fields are filled and watched once, when the holder is created, not on bind.
        // setText runs before the watcher is attached, so it doesn't write back.
        if (viewType == 0) {
            v.findViewById<EditText>(R.id.plan_name_et).apply { setText(planName); addTextChangedListener(Watcher { planName = it }) }
            v.findViewById<EditText>(R.id.plan_desc_et).apply { setText(planDesc); addTextChangedListener(Watcher { planDesc = it }) }
        } else if (viewType == 2) {
            v.findViewById<View>(R.id.plan_add_exercise_btn).setOnClickListener { viewListener?.onAddButtonClicked() }
        }
        return object : RecyclerView.ViewHolder(v) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) != 1) return
        // Positions are shifted by the header, so position 1 is data[0].
        val exercise = data[position - 1]
        val v = holder.itemView
        // context must be an Activity here.
        exercise.setIcon(v.findViewById(R.id.exercise_iv), context as Activity)
        exercise.setName(v.findViewById(R.id.exercise_tv))
        v.findViewById<ImageView>(R.id.add_btn).setOnClickListener { viewListener?.onAddSetButtonClicked(exercise) }
        v.findViewById<ImageView>(R.id.del_btn).setOnClickListener { viewListener?.onDelExerciseButtonClicked(exercise) }

        val cells = v.findViewById<LinearLayout>(R.id.plan_doing_cell_layout)
        // A recycled holder still carries the set rows of a former exercise, so every child but
        // the first is removed before this exercise's rows are added.
        cells.removeViews(1, cells.childCount - 1)
        val unit = context.getString(if (exercise.isCardio) R.string.min else R.string.repss)
        for (i in exercise.repsListForPlan.indices) {
            val row = LayoutInflater.from(context).inflate(R.layout.component_plan_custom_set, cells, false)
            cells.addView(row)
            row.findViewById<TextView>(R.id.set_serial_tv).text = "${i + 1}."
            row.findViewById<TextView>(R.id.set_unit_tv).text = unit
            row.findViewById<EditText>(R.id.set_value_et).apply {
                setText(exercise.repsListForPlan[i])
                // Each watcher keeps its own index i, so typing in the third field writes
                // repsListForPlan[2]. It is attached after setText, so filling the field doesn't
                // write back.
                addTextChangedListener(Watcher { exercise.repsListForPlan[i] = it })
            }
        }
    }

    private class Watcher(val onText: (String) -> Unit) : TextWatcher {
        override fun afterTextChanged(s: Editable?) = onText(s.toString())
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
}
