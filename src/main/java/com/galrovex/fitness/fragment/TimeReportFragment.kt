/*
 * Shows a workout report for one month (type 0) or one year (any other type) in a RecyclerView.
 * The arguments set by instance are read in onViewCreated, which sets up the list and then calls
 * loadData. loadData runs the stat queries on a worker thread, then on the UI thread builds a
 * TimeReportAdapter and passes its previous and next clicks on to pagerListener. dateList and
 * dateIdx must be read before loadData runs, because the range helpers read both.
 */
package com.galrovex.fitness.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.TimeReportAdapter
import com.galrovex.fitness.task.StatResultModel
import com.galrovex.fitness.utils.StatUtil
import com.galrovex.fitness.view.LoadingDialog
import java.util.Calendar

class TimeReportFragment : BaseFragment() {

    private var indicator: LoadingDialog? = null
    private var adapter: TimeReportAdapter? = null
    private var type: Int = 0
    private var dateList: List<String>? = null
    private var data: StatResultModel? = null
    /**
     * Index into dateList of the period on show; monthRange and yearRange read only this entry.
     */
    private var dateIdx: Int = 0

    /**
     * Can be set directly or through setOnPagerListener; while it is null, pager clicks do
     * nothing.
     */
    var pagerListener: PagerListener? = null

    companion object {

        /**
         * These bundle keys must match the ones read in onViewCreated. The list is wrapped in an
         * ArrayList because putStringArrayList takes only an ArrayList.
         */
        fun instance(type: Int, dateList: List<String>, dateIdx: Int): TimeReportFragment {
            val fragment = TimeReportFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putStringArrayList("date_list", ArrayList(dateList))
            bundle.putInt("date_idx", dateIdx)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_time_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no arguments, type and dateIdx fall back to 0 and dateList stays null.
        type = this.arguments?.getInt("type") ?: 0
        dateList = this.arguments?.getStringArrayList("date_list")
        dateIdx = this.arguments?.getInt("date_idx") ?: 0

        requireView().findViewById<RecyclerView>(R.id.time_report_list).layoutManager = LinearLayoutManager(requireContext())

        indicator = LoadingDialog(requireContext())

        loadData()
    }

    private fun loadData() {
        // The stat queries run off the main thread; the adapter is attached back on the UI thread.
        // The context and activity are taken here, so the worker still has them when the user
        // leaves before it finishes.
        val context = requireContext()
        val activity = requireActivity()
        val t = Thread() {

            data = if (type == 0) {
                StatUtil.rangeMuscleGroupReport(context, monthRange()[0], monthRange()[1])
            } else {
                StatUtil.rangeMuscleGroupReport(context, yearRange()[0], yearRange()[1])
            }

            val timesList = mutableListOf<Int>()
            if (type == 0) {
                // Takes the year from the first four characters of the month range start, for
                // example "20240301" gives 2024.
                val year = monthRange()[0].substring(0, 4).toInt()
                // For the current year count only up to the month of the first listed date
                var monthCount = 12
                if (year == Calendar.getInstance().get(Calendar.YEAR)) {
                    monthCount = dateList!![0].substring(4, 6).toInt()
                }

               // Adds one count per month in order, so index 0 is January. For example i = 1
               // queries "yyyy0201" to "yyyy0231".
               for (i in 0 until monthCount) {
                   val monthString = "%02d".format(i + 1)
                   val dateList = listOf("${year}${monthString}01", "${year}${monthString}31")
                   timesList.add(StatUtil.numberOfWorkoutTimesIn(dateList, context))
               }
            } else if (type == 1) {
                // Adds one count per listed year, in dateList order; "2023" queries 20230101 to
                // 20231231.
                dateList!!.forEach {
                    val range = listOf("${it}0101", "${it}1231")
                    timesList.add(StatUtil.numberOfWorkoutTimesIn(range, context))
                }
            }

            activity.runOnUiThread {
                // A view destroyed before the work finished gets nothing.
                if (view == null) return@runOnUiThread
                // The two branches differ only in the mode passed to the adapter: 0 for month, 1
                // for any other type.
                if (type == 0) {
                    adapter = TimeReportAdapter(requireContext(), data!!, 0, dateList, dateIdx, timesList)
                    requireView().findViewById<RecyclerView>(R.id.time_report_list).adapter = adapter
                } else {
                    adapter = TimeReportAdapter(requireContext(), data!!, 1, dateList, dateIdx, timesList)
                    requireView().findViewById<RecyclerView>(R.id.time_report_list).adapter = adapter
                }

                // pagerListener is read at click time, so a listener set after the adapter exists
                // still gets the clicks.
                adapter?.setOnPagerClickedListener(object : TimeReportAdapter.OnPagerClicked {
                    override fun onPrevClicked() {
                        pagerListener?.prevClicked()
                    }

                    override fun onNextClicked() {
                        pagerListener?.nextClicked()
                    }
                })
            }
        }
        t.start()
    }

    fun monthRange(): List<String> {
        // Month entries are six characters (year and month), so "202403" gives "20240301" and
        // "20240331".
        return listOf(dateList!![dateIdx] + "01", dateList!![dateIdx] + "31")
    }

    fun yearRange(): List<String> {
        // Year entries are four characters, so "2023" gives "20230101" and "20231231".
        return listOf(dateList!![dateIdx] + "0101", dateList!![dateIdx] + "1231")
    }

    fun setOnPagerListener(l: PagerListener) {
        pagerListener = l
    }

    /**
     * Gets the previous and next clicks that the adapter reports through OnPagerClicked.
     */
    interface PagerListener {
        fun prevClicked()
        fun nextClicked()
    }
}
