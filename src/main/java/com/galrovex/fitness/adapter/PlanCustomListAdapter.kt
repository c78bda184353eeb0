/*
 * Lists custom plans by name and reports taps and long presses on a row to its own
 * OnItemViewClickListener instead of the listener held by BaseAdapter. Rows are bound from the
 * base adapter's data list. Taps and long presses reach no one until setOnItemViewClickListener
 * has been called.
 */
package com.galrovex.fitness.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galrovex.fitness.R
import com.galrovex.fitness.model.Plan

class PlanCustomListAdapter(context: Context) : BaseAdapter<Plan, PlanCustomListAdapter.PlanCustomListHolder>(context) {

    /**
     * Kept apart from the base listener so that both a click and a long click can pass on the
     * Plan.
     */
    private var myListener: OnItemViewClickListener? = null

    fun setOnItemViewClickListener(l: OnItemViewClickListener) {
        myListener = l
    }

    interface OnItemViewClickListener {
        fun onItemViewClick(plan: Plan)

        fun onItemViewLongClick(plan: Plan)
    }

    inner class PlanCustomListHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var nameTV: TextView

        init {
            nameTV = view.findViewById(R.id.custom_plan_name)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanCustomListHolder {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_plan_custom_list, parent, false)
        return PlanCustomListHolder(view)
    }

    override fun onBindViewHolder(holder: PlanCustomListHolder, position: Int) {
        // Read once so that the name and both listeners use the same Plan object.
        val plan = data[position]
        holder.nameTV.text = plan.name

        holder.itemView.setOnClickListener {
            if (myListener != null) {
                myListener!!.onItemViewClick(plan)
            }
        }

        holder.itemView.setOnLongClickListener {
            if (myListener != null) {
                myListener!!.onItemViewLongClick(plan)
            }
            // Returning true consumes the long press, so no ordinary click follows it, even when
            // no listener is set.
            true
        }
    }
}
