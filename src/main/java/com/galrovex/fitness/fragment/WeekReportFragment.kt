/*
 * Shows one week's training report as a list. The factory stores a list of week start dates and an
 * index, and onViewCreated turns the chosen start into a seven-day range. loadData runs several
 * StatUtil queries on a worker thread for that range, for the next entry in the list of weeks, and
 * for the whole history, and keeps the results in fields. When they are done, it passes them on
 * the UI thread to a WeekReportAdapter and to a sticky-header decoration whose group headers come
 * from the flattened per-exercise rows.
 */
package com.galrovex.fitness.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gavin.com.library.PowerfulStickyDecoration
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.WeekReportAdapter
import com.galrovex.fitness.task.StatResultModel
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.utils.MuscleGroupWeeklyReport
import com.galrovex.fitness.utils.StatUtil

import java.util.Date

class WeekReportFragment : BaseFragment() {

    companion object {
        /**
         * The arguments go into a Bundle so the fragment can be recreated with them; the list is
         * copied into an ArrayList because putStringArrayList takes that type.
         */
        fun instance(weeks: List<String>, weekIdx: Int): WeekReportFragment {
            val inst = WeekReportFragment()
            val args = Bundle()
            args.putStringArrayList("weeks", ArrayList<String>(weeks))
            args.putInt("week_idx", weekIdx)
            inst.arguments = args
            return inst
        }
    }

    private var adapter: WeekReportAdapter? = null

    private lateinit var thisWeek: List<String>
    private var lastWeek: List<String>? = null
    private lateinit var weeks: List<String>
    /**
     * Index into weeks of the week shown; weeks[weekIdx + 1] is treated as the week before it.
     */
    private var weekIdx: Int = 0

    private lateinit var calendarData: HashMap<String, List<String>>
    private var graphData1: StatResultModel? = null
    private var graphData2: StatResultModel? = null

    private var listData: List<MuscleGroupWeeklyReport>? = null
    private lateinit var handledListData: List<MuscleGroupWeeklyReport>
    private lateinit var wpwData: ArrayList<List<String>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_week_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        weeks = args.getStringArrayList("weeks")!!
        weekIdx = args.getInt("week_idx")

        val list = requireView().findViewById<RecyclerView>(R.id.week_report_list)
        list.layoutManager = LinearLayoutManager(requireContext())

        // the week ends six days after its first day
        val date = CalendarUtil.format_yyyyMMdd.parse(weeks[weekIdx])
        val date2 = Date(date.time + 518400000)
        // thisWeek holds two yyyyMMdd strings, start and end, and every query below reads them by
        // index 0 and 1.
        thisWeek = arrayOf(weeks[weekIdx], CalendarUtil.format_yyyyMMdd.format(date2)).toList()

        loadData()
    }

    private fun loadData() {
        // The statistics queries run on a plain background thread, and views are touched only
        // inside runOnUiThread below. The context and activity are taken here, so the worker still
        // has them when the user leaves before it finishes.
        val context = requireContext()
        val activity = requireActivity()
        Thread(Runnable {
            // There is a comparison week only when a next entry exists; at the last index lastWeek
            // and graphData2 stay null.
            lastWeek = if (weekIdx + 1 < weeks.size) {
                val date = CalendarUtil.format_yyyyMMdd.parse(weeks[weekIdx + 1])
                // The same six-day offset as in onViewCreated, since 6 × 86,400,000 ms is
                // 518,400,000.
                val date2 = Date(date.time + 518400000)
                arrayOf(weeks[weekIdx + 1], CalendarUtil.format_yyyyMMdd.format(date2)).toList()
            } else {
                null
            }

            calendarData = StatUtil.rangeDaysAndGroup(context, thisWeek[0], thisWeek[1])
            graphData1 = StatUtil.rangeMuscleGroupReport(context, thisWeek[0], thisWeek[1])
            graphData2 = if (lastWeek != null) {
                StatUtil.rangeMuscleGroupReport(context, lastWeek!![0], lastWeek!![1])
            } else {
                null
            }
            listData = StatUtil.rangeExerciseReport(context, thisWeek[0], thisWeek[1])
            handledListData = handleListResult()
            // Unlike the queries above, this one takes no date range.
            wpwData = StatUtil.workoutsPerWeek(context)

            activity.runOnUiThread {
                // A view destroyed before the work finished gets nothing.
                if (view == null) return@runOnUiThread
                adapter = WeekReportAdapter(requireContext()).also { adp ->
                    adp.updateWPWData(wpwData)
                    // graphData2 and lastWeek may be null here, and the adapter receives them as
                    // they are.
                    adp.updateChartDataAndRangeAndListData(graphData1!!, graphData2, thisWeek, lastWeek, handledListData, calendarData)
                }
                requireView().findViewById<RecyclerView>(R.id.week_report_list).adapter = adapter

                val powerfulDecoration = PowerfulStickyDecoration.Builder
                    .init(ReportGroupListener(requireActivity(), handledListData, thisWeek))
                    .setDivideHeight(DimenUtil.dip2px(requireContext(), 0f))
                    .setGroupHeight(DimenUtil.dip2px(requireContext(), 40f))
                    .setOnClickListener { position, id -> }
                    .build()

                val rv = requireView().findViewById<RecyclerView>(R.id.week_report_list)
                // Removing the first decoration before adding this one stops a second run of this
                // block from stacking another sticky header decoration on the list.
                if (rv.itemDecorationCount > 0) {
                    rv.removeItemDecorationAt(0)
                }
                rv.addItemDecoration(powerfulDecoration)

                // The rows are set after the decoration is attached, and they are the same
                // handledListData that the header listener groups by.
                adapter?.setData(handledListData)
            }

        }).start()
    }

    /**
     * Flattens each muscle group into one row per exercise and copies the group name and days into
     * each row; a group with three exercises gives three rows, and a null listData gives an empty
     * list.
     */
    private fun handleListResult(): List<MuscleGroupWeeklyReport> {
        return ArrayList<MuscleGroupWeeklyReport>().apply {
            val groups = listData
            groups?.forEach { group ->
                group.list.forEach { exercise ->
                    this.add(MuscleGroupWeeklyReport(group.group, group.days, exercise))
                }
            }
        }
    }
}
