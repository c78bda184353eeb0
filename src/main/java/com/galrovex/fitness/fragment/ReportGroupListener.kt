/*
 * Builds group headers for a weekly report list in which position 0 is a date banner and each
 * later position maps to data[position - 1]. Group titles come from ResourceUtil, with the
 * lowercased group name as the key and the raw group name as the third argument, so getGroupName
 * and the header view show the same text.
 */
package com.galrovex.fitness.fragment

import android.app.Activity
import android.view.View
import android.widget.TextView

import com.galrovex.fitness.R
import com.galrovex.fitness.utils.MuscleGroupWeeklyReport
import com.galrovex.fitness.utils.ResourceUtil

import java.text.SimpleDateFormat

class ReportGroupListener(
    val activity: Activity,
    val data: List<MuscleGroupWeeklyReport>,
    private val dateRange: List<String>
) : com.gavin.com.library.listener.PowerGroupListener {
    override fun getGroupName(position: Int): String {
        // The banner has an empty group name; a group at position 1 reads data[0].
        return if (position == 0) "" else
            ResourceUtil.getString(activity, data[position - 1].group!!.toLowerCase(), data[position - 1].group)!!
    }

    override fun getGroupView(position: Int): View {
        return if (position == 0){
            val bannerView = activity.layoutInflater.inflate(R.layout.item_empty_view, null, false)
            // Only the first entry of dateRange is used, parsed as year, month and day digits and
            // shown as weekday, day, abbreviated month and year.
            val date = SimpleDateFormat("yyyyMMdd").parse(dateRange[0])
            val dateTitle = bannerView.findViewById<TextView>(R.id.date_title_tv)
            dateTitle.text = SimpleDateFormat("EEE, dd MMM yyyy").format(date!!)
            bannerView
        } else {
            val headerView = activity.layoutInflater.inflate(R.layout.item_report_list_header, null, false)
            val titleTv = headerView.findViewById<TextView>(R.id.title_tv)
            // Same lookup as getGroupName, so the header title matches the group name.
            titleTv.text = ResourceUtil.getString(activity, data[position - 1].group!!.toLowerCase(), data[position - 1].group)!!
            headerView
        }
    }
}
