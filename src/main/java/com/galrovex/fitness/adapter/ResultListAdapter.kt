/*
 * Shows a list of workout log summaries, one row each, with the date, the weight total, the set
 * count, an optional cardio duration and one text line per exercise entry. Rows are recycled, so
 * onBindViewHolder rebuilds the dynamic exercise lines on every bind, after the two fixed children
 * of the cell layout. Taps go to the base adapter's listener and long presses to the listener set
 * through setOnItemViewLongClickListener.
 */
package com.galrovex.fitness.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galrovex.fitness.R
import com.galrovex.fitness.model.MainListLogModel
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.utils.UnitUtil

import java.text.SimpleDateFormat

class ResultListAdapter(context: Context) : BaseAdapter<MainListLogModel, ResultListAdapter.ResultListHolder>(context) {
    /**
     * Renders a short weekday, day, short month name and year in the device's default locale,
     * after the stored date is parsed with CalendarUtil's pattern.
     */
    private val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy")
    private var longClickListener: OnItemViewLongClickListener? = null

    inner class ResultListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cellLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.result_list_whole_layout)!!
        var dateTV: TextView = itemView.findViewById<TextView>(R.id.date_tv)!!
        var weightTV: TextView = itemView.findViewById<TextView>(R.id.totalWeight_tv)!!
        var setsTV: TextView = itemView.findViewById<TextView>(R.id.totalSets_tv)!!
        var durationTV: TextView = itemView.findViewById<TextView>(R.id.totalDuration_tv)!!
        var cardioView: View = itemView.findViewById<View>(R.id.cardio_view)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultListHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_result_list, parent, false)
        return ResultListHolder(itemView)
    }

    override fun onBindViewHolder(holder: ResultListHolder, position: Int) {
        holder.itemView.setOnClickListener {
            // The position is captured at bind time and the item is looked up in data only when
            // the tap happens.
            listener?.onItemClick(data[position])
        }
        holder.itemView.setOnLongClickListener {
            longClickListener?.onItemLongClick(data[position])
            // Returning true consumes the long press even when no long-click listener is set, so
            // no ordinary click follows it.
            true
        }
        val model = data[position]
        holder.dateTV.text = dateFormat.format(CalendarUtil.format_yyyyMMdd.parse(model.date))
        // Drops the last character of volumes before adding the weight unit, so a four-character
        // value keeps its first three; volumes must be non-null and non-empty.
        holder.weightTV.text =  "${model.volumes!!.substring(0, model.volumes!!.length - 1)} ${UnitUtil.getWeightUnit()}"

        holder.setsTV.text = "${model.totalSets} ${context.resources.getString(R.string.sets)}"
        if (model.containsCardio) {
            holder.cardioView.visibility = View.VISIBLE
            holder.durationTV.text = "${model.totalDuration} ${context.resources.getString(R.string.min)}"
        }else {
            holder.cardioView.visibility = View.INVISIBLE
        }
        // One params object is shared by every exercise line added in this bind: 30dp tall with
        // 15dp side margins.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(context, 30f))
        params.leftMargin = DimenUtil.dip2px(context, 15f)
        params.rightMargin = DimenUtil.dip2px(context, 15f)
        // Keep the first two fixed children and drop rows added by an earlier bind
        val count = holder.cellLayout.childCount
        if (count > 2) {
            holder.cellLayout.removeViews(2, count-2)
        }
        for (subModel in model.subList!!) {
            val partTV = TextView(context)
            partTV.layoutParams = params
            partTV.setTextColor(Color.BLACK)
            partTV.textSize = 14f
            // Entries with actionType 0 look up their display name as a string resource named
            // after the exercise, so that name must exist as a string resource in the app package;
            // other entries print the name as stored.
            partTV.text = if (subModel.exercise != null && subModel.exercise!!.actionType == 0) {
                val actionName = context.resources.getString(context.resources.getIdentifier(subModel.exercise?.name, "string", context.packageName))
                // With no duration the line shows the sets; with a duration it shows minutes
                // instead, plus metres when a distance is present, e.g. "30min  x  5000m  x
                // name".
                if (subModel.duration.isNullOrEmpty()) {
                    "${subModel.sets}  x  ${actionName}"
                }else {
                    if (subModel.distance.isNullOrEmpty()) {
                        "${subModel.duration}min  x  ${actionName}"
                    } else {
                        "${subModel.duration}min  x  ${subModel.distance}m  x  ${actionName}"
                    }
                }
            }else {
                if (subModel.duration.isNullOrEmpty()) {
                    "${subModel.sets}  x  ${subModel.exercise?.name}"
                }else {
                    "${subModel.duration}min  x  ${subModel.exercise?.name}"
                }
            }
            holder.cellLayout.addView(partTV)
        }
    }

    fun setOnItemViewLongClickListener(l: OnItemViewLongClickListener) {
        longClickListener = l
    }

    interface OnItemViewLongClickListener {
        fun onItemLongClick(m: MainListLogModel)
    }
}
