/*
 * Builds a statistics report for one exercise group and shows it in a RecyclerView whose adapter
 * draws charts. onViewCreated reads the group and range index from the arguments set by instance,
 * then calls loadData. loadData shows a loading dialog and computes the rows on a background
 * thread. It then builds the adapter on the main thread. When a chart is tapped, its line data and
 * x-axis formatter are copied into the companion fields just before FullScreenChartActivity is
 * started.
 */
package com.galrovex.fitness.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.FullScreenChartActivity
import com.galrovex.fitness.adapter.GroupReportAdapter
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.ExerciseLogUtil
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.StatModel
import com.galrovex.fitness.utils.StatUtil
import com.galrovex.fitness.utils.UnitUtil
import com.galrovex.fitness.view.LoadingDialog

import java.util.ArrayList
import java.util.Date
import java.util.Locale

class GroupReportFragment : BaseFragment() {
    private var currentGroup: String = "Chest"
    private lateinit var indicator: LoadingDialog
    /**
     * Picks the loadData branch: 0 is all time, and 1, 2 and 3 give one row per week, month or
     * year.
     */
    private var rangeIdx = 0
    private var adapter:GroupReportAdapter? = null
    /**
     * Written by the worker thread and handed to the adapter on the main thread. The all-time
     * branch replaces the list object, while the other branches add to it in place.
     */
    private var list = arrayListOf<StatModel>()


    companion object {
        // Process-wide and overwritten on every chart tap, so they hold only the most recently
        // tapped chart.
        var g_lineData:LineData? = null
        var g_xValueFormatter: IAxisValueFormatter? = null


        // The keys "group" and "range" must match those read in onViewCreated. A fragment created
        // without these arguments fails on the !! there.
        fun instance(group: String, rangeIdx: Int): GroupReportFragment {
            val fragment = GroupReportFragment()
            val args = Bundle()
            args.putString("group", group)
            args.putInt("range", rangeIdx)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_group_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        currentGroup = arguments?.getString("group")!!
        rangeIdx = arguments?.getInt("range")!!

        // This local shadows the list field and is used only to set the layout manager.
        val list = requireView().findViewById<RecyclerView>(R.id.group_report_list)
        list.layoutManager = LinearLayoutManager(activity)

        indicator = LoadingDialog(context!!)
        loadData()
    }

    private fun loadData() {
        indicator.show()
        // Taken here, so the worker still has them when the user leaves before it finishes.
        val context = requireContext()
        val activity = requireActivity()

        Thread(Runnable {
            list.clear()

            // One query over a fixed, very wide date span yields the all-time statistics directly,
            // with no per-period summing.
            if(rangeIdx == 0) { // total
                // all data for this group
                list = ArrayList(StatUtil.statOf(currentGroup, listOf("19700101", "20991231"), context))
            } else { // overall: week, month, year
                var ranges:List<String> = listOf()
                val sdf = CalendarUtil.format_yyyyMMdd
                when(rangeIdx) {
                    // The rows follow the reversed order of the periods that the log utility
                    // returns.
                    1 ->ranges = ExerciseLogUtil.weeksOfWorkout(context).reversed()
                    2 ->ranges = ExerciseLogUtil.monthsOfWorkout(context).reversed()
                    3 ->ranges = ExerciseLogUtil.yearsOfWorkout(context).reversed()
                }


                for (r in ranges) {
                    var statRanges: List<String>
                    var stats: List<StatModel> = arrayListOf<StatModel>()

                    when (rangeIdx) {
                        1 -> {
                            // week: start date plus six days
                            val date: Date = sdf.parse(r)!!
                            // Six days are 6 × 86,400,000 = 518,400,000 ms, so a week starting on
                            // day D is queried from D through D+6 inclusive.
                            val dest_date = Date(date.time + (24 * 60 * 60 * 1000) * 6)
                            val dest_date_formatted: String = sdf.format(dest_date)
                            statRanges = listOf(r, dest_date_formatted)

                            stats = StatUtil.statOf(currentGroup, statRanges, context)
                        }

                        // Here r is used as a year-month prefix, and days 01 and 31 bracket the
                        // month.
                        2 -> {
                            stats = StatUtil.statOf(
                                currentGroup,
                                listOf(r + "01", r + "31"),
                                context
                            )
                        }

                        // Here r is used as a year, bracketed by its first and last day.
                        3 -> {
                            stats = StatUtil.statOf(
                                currentGroup,
                                listOf(r + "0101", r + "1231"),
                                context
                            )
                        }
                    }


                    // Every StatModel returned for the period is folded into one row labelled r,
                    // with null fields counted as zero. A period with no stats therefore still
                    // appears, with all totals zero.
                    var sets = 0
                    var volume = 0.0
                    var distance = 0.0
                    var duration = 0.0

                    for(s in stats) {
                        sets += s.sets ?: 0
                        volume += s.volumes ?: 0.0
                        distance += s.distance ?: 0.0
                        duration += s.duration ?: 0.0
                    }
                    val single = StatModel(r, sets, volume, distance, duration)
                    list.add(single)
                }
            }

            // Views and the adapter may only be touched on the main thread. A view destroyed before
            // the work finished gets nothing but the loading dialog closed.
            activity.runOnUiThread {
                // The user may have left while the thread ran. Without a view there is no list to
                // fill, so only the dialog is closed.
                if (view == null) {
                    indicator.dismiss()
                    return@runOnUiThread
                }
                // A new adapter is built on each load, and its listener captures this group and
                // range for the chart legends.
                val adapter = GroupReportAdapter(context, currentGroup, rangeIdx)
                adapter.setChartClickListener(object: GroupReportAdapter.OnChartClickListener<CombinedChart> {
                    override fun onVolumeChartClicked(chart: CombinedChart) {
                        // The legend is the localized group name plus the measure. For Cardio this
                        // is distance in metres; for other groups it is total volume in the
                        // current weight unit.
                        val legend = "${ResourceUtil.getString(adapter.context, currentGroup.lowercase(Locale.getDefault()), "")}" +
                                if (currentGroup == "Cardio") " - ${ResourceUtil.getString(adapter.context, "distance", "")} (m)" else " - ${ResourceUtil.getString(adapter.context, "totalVolume", "")} (${UnitUtil.getWeightUnitText()})"
                        toFullScreen(chart, legend)
                    }

                    // For Cardio the second chart's legend is duration in minutes; for other
                    // groups it is the set count.
                    override fun onSetChartClicked(chart: CombinedChart) {
                        val legend = "${ResourceUtil.getString(adapter.context, currentGroup.lowercase(Locale.getDefault()), "")}" +
                                if (currentGroup == "Cardio") " - ${ResourceUtil.getString(adapter.context, "duration", "")} (${ResourceUtil.getString(adapter.context, "min", "")})" else " - ${ResourceUtil.getString(adapter.context, "sets", "")}"
                        toFullScreen(chart, legend)
                    }
                })
                requireView().findViewById<RecyclerView>(R.id.group_report_list).adapter = adapter

                adapter.setData(list)
                this.adapter = adapter

                indicator.dismiss()
            }
        }).start()
    }

    /**
     * The companion fields are filled before the activity starts, so they already hold this
     * chart's data when it opens. The legend and the "chart_type" extra travel in the intent.
     */
    private fun toFullScreen(chart: CombinedChart, legend: String) {
        g_xValueFormatter = chart.xAxis.valueFormatter
        g_lineData = chart.combinedData.lineData

        val intent = Intent(context, FullScreenChartActivity::class.java)
        intent.putExtra("chart_type", 20)

        intent.putExtra("legend", legend)
        context!!.startActivity(intent)
    }
}
