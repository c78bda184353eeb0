/*
 * Supplies the group name and header view for a grouped list in which each group is keyed by a
 * month string from headers. The header shows that month reformatted, plus the text stored for it
 * in days.
 */
package com.galrovex.fitness.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.TextView

import com.galrovex.fitness.R
import com.galrovex.fitness.utils.CalendarUtil

import java.text.SimpleDateFormat
import java.util.HashMap

class PowerGroupListener(
    val activity: Activity,
    val headers: List<String>,
    val days: HashMap<String, String>)
    : com.gavin.com.library.listener.PowerGroupListener {

    /**
     * Uses the default locale, so the month abbreviation follows the device language.
     */
    private val monthFormat = SimpleDateFormat("MMM yyyy")

    override fun getGroupName(realPosition: Int): String {
        return headers[realPosition]
    }

    @SuppressLint("InflateParams")
    override fun getGroupView(position: Int): View {
        val view = activity.layoutInflater.inflate(R.layout.item_result_list_header, null, false)
        val titleTv = view.findViewById<TextView>(R.id.title_tv)
        // The key is parsed with CalendarUtil.format_yyyyMM and reformatted as abbreviated month
        // and year; a key that does not parse throws here.
        titleTv.text = monthFormat.format(CalendarUtil.format_yyyyMM.parse(headers[position])!!)
        val timesTv = view.findViewById<TextView>(R.id.times_tv)
        // getValue throws NoSuchElementException if days has no entry for this header.
        timesTv.text = days.getValue(headers[position])
        return view
    }

}
