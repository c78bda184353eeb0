/*
 * Shows muscle cells as selectable buttons in a RecyclerView, and tapping a row hands its cell to
 * the item listener. Each button's selected state copies the cell's selected flag, and its label
 * is set from the cell name through ResourceUtil.
 */
package com.galrovex.fitness.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

import com.galrovex.fitness.R
import com.galrovex.fitness.model.MuscleCell
import com.galrovex.fitness.utils.ResourceUtil

class MuscleCellAdapter(context: Context): BaseAdapter<MuscleCell, MuscleCellAdapter.MuscleCellHolder>(context) {
    /**
     * Clears the flags only in the data. The buttons change when their rows are bound again, such
     * as after the adapter is notified.
     */
    fun resetSelectedStatus() {
        for (cell in data) {
            cell.selected = false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MuscleCellHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_muscle_cell, parent, false)
        return MuscleCellHolder(view)
    }

    override fun onBindViewHolder(holder: MuscleCellHolder, position: Int) {
        holder.itemView.setOnClickListener { listener?.onItemClick(data[position]) }
        holder.btn.isSelected = data[position].selected
        ResourceUtil.setText(holder.btn, data[position].name)
    }

    inner class MuscleCellHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var btn: AppCompatButton = itemView.findViewById(R.id.muscle_cell)
    }

}
