/*
 * Lists an exercise's stats as history rows, optionally preceded by a header of personal bests.
 * setData scans the incoming stats for the best reps and best weight before handing them to the
 * base adapter. Unless actionType is 2, getItemCount and getItemViewType add a header of type 0 at
 * position 0, and binding shifts row positions back by one to index the data. Units are set in
 * init: Cardio exercises relabel reps as calories and weight as minutes.
 */
package com.galrovex.fitness.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galrovex.fitness.R
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.ExerciseStat
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.UnitUtil

import java.text.SimpleDateFormat

class ExerciseHistoryAdapter(context: Context, val exercise: Exercise) : BaseAdapter<ExerciseStat, RecyclerView.ViewHolder>(context) {
    private var repsUnit: String
    private var weightUnit: String
    /**
     * Used only for display; stored dates are first parsed with CalendarUtil.format_yyyyMMdd.
     */
    private val dateFormat = SimpleDateFormat("E, dd MMM yyyy")
    /**
     * Both bests are written only in setData and stay null when no stat is above zero.
     */
    private var bestRepsStat: ExerciseStat? = null
    private var bestWeightStat: ExerciseStat? = null
    /**
     * Strict greater-than keeps the earliest stat on a tie, and a best of 0 is never recorded. A
     * new list recomputes the bests from its own stats only.
     */
    override fun setData(stats: List<ExerciseStat>?) {
        // A null list keeps the previous bests but is still passed on. Example: maxReps of 8, 12,
        // 10 makes the second stat bestRepsStat.
        if (stats != null) {
            bestRepsStat = null
            bestWeightStat = null
            for (stat in stats) {
                if (stat.maxReps > if (bestRepsStat == null) 0 else bestRepsStat!!.maxReps) {
                    bestRepsStat = stat
                }
                if (stat.maxWeight > if (bestWeightStat == null) 0f else bestWeightStat!!.maxWeight) {
                    bestWeightStat = stat
                }
            }
        }
        super.setData(stats)
    }

    // Action type 2 has no header row; otherwise row 0 shows the personal bests
    override fun getItemCount(): Int {
        return if (exercise.actionType == 2) {
            super.getItemCount()
        } else super.getItemCount() + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (exercise.actionType == 2) {
            1
        } else if (position == 0) {
            0
        } else {
            1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == 0) {
            val view = View.inflate(parent.context, R.layout.item_exercise_history_header, null)
            viewHolder = HeaderHolder(view)
        } else {
            val view = View.inflate(parent.context, R.layout.item_exercise_history, null)
            viewHolder = ExerciseHistoryHolder(view)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Routing by view type rather than by position means actionType 2 lists never bind a
        // header.
        if (getItemViewType(position) == 0) {
            onBindHeaderView(holder as HeaderHolder)
        } else {
            onBindItemView(holder as ExerciseHistoryHolder, position)
        }
    }

    private fun onBindHeaderView(holder: HeaderHolder) {
        // Without a best, the value shows as 0 for reps and 0.0 for weight, followed by the unit.
        holder.bestRepsTV.text = String.format("%s%s", if (bestRepsStat == null) 0 else bestRepsStat!!.maxReps, repsUnit)
        // Any exception while parsing or formatting leaves the date text empty.
        holder.bestRepsDateTV.text = try {
            dateFormat.format(CalendarUtil.format_yyyyMMdd.parse(if (bestRepsStat == null) null else bestRepsStat!!.date))
        } catch (e: Exception) {
            ""
        }
        holder.bestWeightTV.text = String.format("%s%s", if (bestWeightStat == null) 0f else bestWeightStat!!.maxWeight, weightUnit)
        holder.bestWeightDateTV.text = try {
            dateFormat.format(CalendarUtil.format_yyyyMMdd.parse(if (bestWeightStat == null) null else bestWeightStat!!.date))
        } catch (e: Exception) {
            ""
        }
    }

    private fun onBindItemView(holder: ExerciseHistoryHolder, position: Int) {
        // With a header, adapter position 3 reads data[2]; actionType 2 has no header, so
        // positions map directly.
        val stat = if (exercise.actionType == 2) data[position] else data[position - 1]
        // The click passes the stat itself, not its position, to the listener, if one is set.
        holder.itemView.setOnClickListener { view: View? ->
            listener?.onItemClick(stat)
        }
        holder.dateTV.text = try {
            dateFormat.format(CalendarUtil.format_yyyyMMdd.parse(stat.date))
        } catch (e: Exception) {
            ""
        }
        // actionType 2 shows only the set count; Cardio shows totalWeight with the minutes unit;
        // other exercises show sets and total weight separated by a comma.
        if (exercise.actionType == 2) {
            holder.recordTV.text = String.format("%s%s", stat.totalSets, context.getString(R.string.sets))
        } else {
            holder.recordTV.text = if ("Cardio" == exercise.group) {
                String.format("%s%s", stat.totalWeight, weightUnit)
            } else String.format("%s%s,%s%s", stat.totalSets, context.getString(R.string.sets), stat.totalWeight, weightUnit)
        }
    }

    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bestRepsTV: TextView = itemView.findViewById(R.id.exercise_best_reps_value_tv)
        val bestRepsDateTV: TextView = itemView.findViewById(R.id.exercise_best_reps_date_tv)
        val bestWeightTV: TextView = itemView.findViewById(R.id.exercise_best_weight_value_tv)
        val bestWeightDateTV: TextView = itemView.findViewById(R.id.exercise_best_weight_date_tv)
    }

    inner class ExerciseHistoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dateTV: TextView = itemView.findViewById(R.id.history_date_tv)
        var recordTV: TextView = itemView.findViewById(R.id.history_record_tv)
    }

    /**
     * Runs after the property initializers and assigns both units, which have no initial values;
     * the Cardio branch replaces both defaults.
     */
    init {
        repsUnit = context.getString(R.string.repss)
        weightUnit = UnitUtil.getWeightUnitText()
        if ("Cardio" == exercise.group) {
            repsUnit = context.getString(R.string.calories)
            weightUnit = context.getString(R.string.min)
        }
    }
}
