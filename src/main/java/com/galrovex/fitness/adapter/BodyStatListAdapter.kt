/*
 * Lists body measurement logs, one row per log, showing its date as a short month and day, one
 * measurement chosen by the adapter's fixed type, and that measurement's unit. Weight and length
 * values are converted from the log's own unit through UnitUtil, while fat and BMI are shown as
 * stored. A tapped row passes its log to the click listener.
 */
package com.galrovex.fitness.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galrovex.fitness.R
import com.galrovex.fitness.model.BodyStat
import com.galrovex.fitness.utils.UnitUtil

import java.text.SimpleDateFormat
import java.util.Date

class BodyStatListAdapter(
    context: Context,
    val type: Int,
) :
    BaseAdapter<BodyStat, RecyclerView.ViewHolder>(
        context
    ) {
    /**
     * The pattern gives a month abbreviation, a space and a two-digit day, with month names taken
     * from the default locale.
     */
    private val formatter = SimpleDateFormat("MMM dd")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_body_stat_list, parent, false)
        return BodyStatListHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val log = data[position]
        // onCreateViewHolder creates every row as a BodyStatListHolder, so this cast holds for
        // holders from this adapter.
        val statHolder: BodyStatListHolder = holder as BodyStatListHolder
        // log.date is turned to a Long and read as milliseconds since the epoch.
        statHolder.dateTV.text = formatter.format(Date(log.date.toLong()))
        var unit: String?
        var value: String? = when (type) {
            0 -> {
                unit = UnitUtil.getWeightUnitText()
                UnitUtil.convertWeightValue(log.weight, log.unit)
            }
            1 -> {
                unit = "%"
                log.fat
            }
            2 -> {
                unit = ""
                log.bmi
            }
            3 -> {
                unit = UnitUtil.getLengthUnitText()
                UnitUtil.convertLengthValue(log.chest, log.unit)
            }
            4 -> {
                unit = UnitUtil.getLengthUnitText()
                UnitUtil.convertLengthValue(log.waist, log.unit)
            }
            5 -> {
                unit = UnitUtil.getLengthUnitText()
                UnitUtil.convertLengthValue(log.hips, log.unit)
            }
            6 -> {
                unit = UnitUtil.getLengthUnitText()
                UnitUtil.convertLengthValue(log.bicepsLeft, log.unit)
            }
            7 -> {
                unit = UnitUtil.getLengthUnitText()
                UnitUtil.convertLengthValue(log.bicepsRight,
                    log.unit)
            }
            8 -> {
                unit = UnitUtil.getLengthUnitText()
                UnitUtil.convertLengthValue(log.thighsLeft, log.unit)
            }
            9 -> {
                unit = UnitUtil.getLengthUnitText()
                UnitUtil.convertLengthValue(log.thighsRight,
                    log.unit)
            }
            10 -> {
                unit = UnitUtil.getLengthUnitText()
                UnitUtil.convertLengthValue(log.calvesLeft,
                    log.unit)
            }
            11 -> {
                unit = UnitUtil.getLengthUnitText()
                UnitUtil.convertLengthValue(log.calvesRight,
                    log.unit)
            }
            else -> {
                unit = UnitUtil.getLengthUnitText()
                UnitUtil.convertLengthValue(log.height, log.unit)
            }
        }
        statHolder.valueTV.text = value
        statHolder.unitTV.text = unit
        // The listener is read only when the row is tapped, so a listener set after binding still
        // receives the log.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.onItemClick(log)
            }
        })
    }

    inner class BodyStatListHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var dateTV: TextView
        var valueTV: TextView
        var unitTV: TextView

        init {
            dateTV = itemView.findViewById(R.id.date_tv)!!
            valueTV = itemView.findViewById(R.id.value_tv)!!
            unitTV = itemView.findViewById(R.id.unit_tv)!!
        }
    }
}
