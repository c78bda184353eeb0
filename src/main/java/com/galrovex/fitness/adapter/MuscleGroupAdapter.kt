/*
 * Shows muscle groups in a RecyclerView as rows of up to three cells each. setData stores the list
 * of rows and refreshes the list, so the row count comes from that outer list and not from the
 * base adapter's data. For each row, onBindViewHolder resets the top margin and gives all three
 * cells one height based on screen width. It then sends each cell's click to the listener
 * inherited from BaseAdapter and fills or hides each cell according to how many groups that row
 * holds. MuscleGroupHolder looks up its ten views once per inflated row, so binding only sets
 * values.
 */
package com.galrovex.fitness.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galrovex.fitness.R
import com.galrovex.fitness.model.MuscleGroup
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.utils.ResourceUtil

class MuscleGroupAdapter(context: Context) : BaseAdapter<MuscleGroup, MuscleGroupAdapter.MuscleGroupHolder>(context) {

    /**
     * The outer list has one entry per displayed row, and each inner list holds that row's groups
     * in cell order at indices 0 to 2. It stays null until setData is called.
     */
    private var categories: ArrayList<ArrayList<MuscleGroup>>? = null
    /**
     * Recomputed on every bind from the current screen width, so it holds the last computed height
     * and no per-row state.
     */
    private var rowHeight = 0

    fun setData(list: ArrayList<ArrayList<MuscleGroup>>?) {
        categories = list
        notifyDataSetChanged()
    }

    /**
     * A null list gives zero rows, so nothing is bound before setData.
     */
    override fun getItemCount(): Int = categories?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MuscleGroupHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_muscle_group, parent, false)
        return MuscleGroupHolder(view)
    }

    override fun onBindViewHolder(holder: MuscleGroupHolder, position: Int) {
        // Only the first row gets the extra 15dp top margin; a recycled first row loses it again.
        // Copying the existing params keeps the row's width and height while changing the margin.
        val layoutParams = LinearLayout.LayoutParams(holder.rowLayout.layoutParams)
        layoutParams.topMargin = if (position == 0) DimenUtil.dip2px(context, 15f) else 0
        holder.rowLayout.layoutParams = layoutParams
        // For a screen 1080 px wide the height below is (1080 - 80) / 3 = 333 px; integer division
        // drops any remainder.
        val screenWidth = DimenUtil.screenSize(context).x
        // Three cells per row share the screen width
        rowHeight = (screenWidth - 80) / 3

        val layoutParams1 = holder.view1.layoutParams
        val layoutParams2 = holder.view2.layoutParams
        val layoutParams3 = holder.view3.layoutParams
        // All three cells get the same height; only the height is changed, and the width stays as
        // the layout defines it.
        layoutParams1.height = rowHeight
        layoutParams2.height = rowHeight
        layoutParams3.height = rowHeight

        holder.view1.layoutParams = layoutParams1
        holder.view2.layoutParams = layoutParams2
        holder.view3.layoutParams = layoutParams3

        // Each listener looks up categories when tapped, using the position captured at this bind
        // and a fixed cell index of 0, 1 or 2.
        holder.view1.setOnClickListener {
            val group = categories!![position][0]
            listener?.onItemClick(group)
        }

        holder.view2.setOnClickListener {
            val group = categories!![position][1]
            listener?.onItemClick(group)
        }

        holder.view3.setOnClickListener {
            val group = categories!![position][2]
            listener?.onItemClick(group)
        }

        val muscleGroup = categories!![position]

        // Missing cells are made INVISIBLE rather than GONE, so they keep their space. For
        // example, a row of two groups shows cells 1 and 2 and leaves cell 3 as a blank slot
        // aligned with full rows.
        if (muscleGroup.isNotEmpty()) {
            ResourceUtil.setText(holder.name1, muscleGroup[0].name)
            holder.number1.text = muscleGroup[0].numberOfExercises.toString()
            // Set back to VISIBLE here because a recycled holder may have hidden this cell for a
            // shorter row.
            holder.view1.visibility = View.VISIBLE
        } else {
            holder.view1.visibility = View.INVISIBLE
        }

        if (1 < muscleGroup.size) {
            ResourceUtil.setText(holder.name2, muscleGroup[1].name)
            holder.number2.text = muscleGroup[1].numberOfExercises.toString()
            holder.view2.visibility = View.VISIBLE
        } else {
            holder.view2.visibility = View.INVISIBLE
        }

        if (2 < muscleGroup.size) {
            ResourceUtil.setText(holder.name3, muscleGroup[2].name)
            holder.number3.text = muscleGroup[2].numberOfExercises.toString()
            holder.view3.visibility = View.VISIBLE
        } else {
            holder.view3.visibility = View.INVISIBLE
        }
    }

    /**
     * The three name and number pairs match the three cells by index, and all views come from the
     * item_muscle_group layout.
     */
    inner class MuscleGroupHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var rowLayout: LinearLayout
        lateinit var view1: RelativeLayout
        lateinit var name1: TextView
        lateinit var number1: TextView
        lateinit var view2: RelativeLayout
        lateinit var name2: TextView
        lateinit var number2: TextView
        lateinit var view3: RelativeLayout
        lateinit var name3: TextView
        lateinit var number3: TextView

        init {
            this.rowLayout = view.findViewById(R.id.row_layout)
            this.view1 = view.findViewById(R.id.muscle_group_view_1)
            this.name1 = view.findViewById(R.id.muscle_group_name_tv_1)
            this.number1 = view.findViewById(R.id.muscle_group_number_tv_1)
            this.view2 = view.findViewById(R.id.muscle_group_view_2)
            this.name2 = view.findViewById(R.id.muscle_group_name_tv_2)
            this.number2 = view.findViewById(R.id.muscle_group_number_tv_2)
            this.view3 = view.findViewById(R.id.muscle_group_view_3)
            this.name3 = view.findViewById(R.id.muscle_group_name_tv_3)
            this.number3 = view.findViewById(R.id.muscle_group_number_tv_3)
        }
    }
}
