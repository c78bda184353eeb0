/*
 * Supplies sticky month headers for the body stat list: rows are grouped by their month key, and
 * each header shows that month formatted for display next to its difference text from diffs.
 */
package com.galrovex.fitness.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.gavin.com.library.listener.PowerGroupListener
import com.galrovex.fitness.R
import com.galrovex.fitness.model.BodyStat
import com.galrovex.fitness.utils.CalendarUtil
import java.text.SimpleDateFormat

internal class BodyStatListHeaderListener(val activity: Activity,
                                           val logs: List<BodyStat>,
                                           val diffs: HashMap<String, String>) : PowerGroupListener {

    // MMM, yyyy
    private val headerDateFormat = SimpleDateFormat("MMM, yyyy")

    override fun getGroupName(position: Int): String {
        // The month key serves as both the group name and the lookup key into diffs, so both must
        // use the same format.
        return logs[position].date_yyyyMM
    }

    override fun getGroupView(position: Int): View {
        val view = activity.layoutInflater.inflate(R.layout.item_body_stat_list_header, null, false)
        val date = CalendarUtil.format_yyyyMM.parse(logs[position].date_yyyyMM)
        view.findViewById<TextView>(R.id.date_tv).text = headerDateFormat.format(date)
        // getValue throws if a month key has no entry in diffs.
        view.findViewById<TextView>(R.id.value_tv).text = diffs.getValue(logs[position].date_yyyyMM)
        return view
    }

}
