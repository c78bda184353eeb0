/*
 * Supplies the sticky header names and views for the report list. Position 0 is a date row showing
 * the start of dateRange, so every other position p reads its group from data[p - 1]. data must be
 * the same flattened list the adapter shows, with a non-null group on each entry.
 */
package com.galrovex.fitness.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.gavin.com.library.listener.PowerGroupListener
import com.galrovex.fitness.R
import com.galrovex.fitness.utils.MuscleGroupWeeklyReport
import com.galrovex.fitness.utils.ResourceUtil
import java.text.SimpleDateFormat

class ReportGroupListener(val activity: Activity,val data: List<MuscleGroupWeeklyReport>, private val dateRange: List<String>) : PowerGroupListener {

    /**
     * Position 0 gets an empty name, which sets the date header apart from the group headers;
     * other names come from ResourceUtil, and a null result throws.
     */
    override fun getGroupName(position: Int): String? {
        return if (position == 0) "" else
        ResourceUtil.getString(activity, data[position - 1].group!!.toLowerCase(), data[position - 1].group)!!
    }

    override fun getGroupView(position: Int): View? {
        val view: View
        if (position == 0) {
            // dateRange[0] is a yyyyMMdd key, shown in the same title format the week dialog uses.
            val dayKeyFormat = SimpleDateFormat("yyyyMMdd")
            val weekTitleFormat = SimpleDateFormat("EEE, dd MMM yyyy")
            view = activity.layoutInflater.inflate(R.layout.item_empty_view, null, false)
            val sDate = dayKeyFormat.parse(dateRange[0])
            view.findViewById<TextView>(R.id.date_title_tv).text = weekTitleFormat.format(sDate)
        } else {
            view = activity.layoutInflater.inflate(R.layout.item_report_list_header, null, false)
            view.findViewById<TextView>(R.id.title_tv).text =
                ResourceUtil.getString(
                    activity,
                    data[position - 1].group!!.toLowerCase(),
                    data[position - 1].group
                )!!
        }
        return view
    }
}
