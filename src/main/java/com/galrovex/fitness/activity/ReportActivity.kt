/*
 * Builds a weekly workout report for a chosen week, shown alongside one other logged week.
 * loadData runs on every resume and after each dialog pick. It rebuilds the week list, derives the
 * comparison range from weeksIdx, queries StatUtil for the calendar, chart and exercise data of
 * thisWeek, flattens the exercise data, and installs a new ReportAdapter and sticky header
 * decoration. Tapping the date row or the first header opens changeDate, which updates weeksIdx
 * and thisWeek before reloading. thisWeek and weeksIdx are the shared selection state and must
 * point at the same entry of the rebuilt week list.
 */
package com.galrovex.fitness.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.gavin.com.library.PowerfulStickyDecoration
import com.gavin.com.library.listener.OnGroupClickListener
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.ReportAdapter
import com.galrovex.fitness.task.MuscleGroupReportResult
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.utils.ExerciseLogUtil
import com.galrovex.fitness.utils.MuscleGroupWeeklyReport
import com.galrovex.fitness.utils.StatUtil
import kotlinx.android.synthetic.main.activity_report.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

class ReportActivity : BaseActivity() {

    // data
    private lateinit var calendarData: HashMap<String, List<String>>
    private var graphData1: MuscleGroupReportResult? = null
    private var graphData2: MuscleGroupReportResult? = null
    private var listData: List<MuscleGroupWeeklyReport>? = null
    /**
     * One entry per exercise, built by handleListResult from listData; the same list feeds both
     * the adapter and the header listener, so their positions line up.
     */
    private lateinit var handledListData: List<MuscleGroupWeeklyReport>

    // Selection
    private lateinit var weeks: List<String>
    /**
     * Index into weeks of the selected week; changeDate builds its dialog list the same way, so a
     * dialog index maps to the same week here.
     */
    private var weeksIdx = 0
    /**
     * Two yyyyMMdd keys, the first and last day of the displayed week; onCreate sets it to the
     * current week.
     */
    private lateinit var thisWeek: List<String>
    /**
     * Null when no entry follows the selected week in weeks, and then no comparison chart data is
     * loaded.
     */
    private var lastWeek: List<String>? = null

    /**
     * dayKeyFormat is the storage key format; weekTitleFormat is the dialog text, which changeDate
     * parses back into a key.
     */
    private val dayKeyFormat = SimpleDateFormat("yyyyMMdd")
    private val weekTitleFormat = SimpleDateFormat("EEE, dd MMM yyyy")

    private var adapter: ReportAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        setSupportActionBar(toolbar)

        report_list.layoutManager = LinearLayoutManager(this)
        thisWeek = CalendarUtil.thisWeekRange()
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    private fun loadData() {
        // Week start keys in reversed order. If the current week has no log it is put first, so
        // index 0 is the current week; with no logged weeks at all the list stays empty.
        weeks = ExerciseLogUtil.weeksOfWorkout(this).reversed()
        if (weeks.isNotEmpty()) {
            if (weeks[0] != CalendarUtil.thisWeekRange()[0]) {
                val w = ArrayList<String>()
                w.add(CalendarUtil.thisWeekRange()[0])
                w.addAll(weeks)
                weeks = w
            }
        }

        // The comparison week is the entry right after the selected one: with three weeks and
        // weeksIdx 0 it uses weeks[1]; with weeksIdx 2 the test 3 < 3 fails and lastWeek becomes
        // null.
        if (weeksIdx+1 < weeks.size) {
            // last day of the week starting at weeks[weeksIdx + 1]
            val lastWeekEnd = Calendar.getInstance().apply { time = dayKeyFormat.parse(weeks[weeksIdx + 1]); add(Calendar.DATE, 6) }.time
            lastWeek = listOf(weeks[weeksIdx + 1], dayKeyFormat.format(lastWeekEnd))
        } else {
            lastWeek = null
        }

        calendarData = StatUtil.rangeDaysAndGroup(this, thisWeek[0], thisWeek[1])

        graphData1 = StatUtil.rangeMuscleGroupReport(this, thisWeek[0], thisWeek[1])
        graphData2 = if (lastWeek != null) StatUtil.rangeMuscleGroupReport(this, lastWeek!![0], lastWeek!![1]) else null
        listData = StatUtil.rangeExerciseReport(this, thisWeek[0], thisWeek[1])
        handledListData = handleListResult()

        adapter = ReportAdapter(this).apply {
            // graphData1 is asserted non-null, so rangeMuscleGroupReport must return a result for
            // thisWeek.
            updateChartDataAndRangeAndListData(graphData1!!, graphData2, thisWeek, lastWeek, handledListData, calendarData)
        }
        report_list.adapter = adapter
        (report_list.adapter as ReportAdapter).setReportItemClickListener(object : ReportAdapter.OnReportItemClickListener<String> {
            override fun onDateClicked() {
                changeDate()
            }
        })

        // Headers come from ReportGroupListener over the same handledListData and thisWeek;
        // adapter position 0 is the date row, so group names are read one position back.
        val itemDecoration = PowerfulStickyDecoration.Builder.init(
                ReportGroupListener(this, handledListData, thisWeek))
            .setDivideHeight(DimenUtil.dip2px(this, 0f))
            .setGroupHeight(DimenUtil.dip2px(applicationContext, 40f))
            .setOnClickListener(object : OnGroupClickListener{
                override fun onClick(position: Int, id: Int) {
                    // Only position 0, the date header, opens the week picker.
                    when (position) {
                        0 -> {
                            changeDate()
                        }
                    }
                }
            }).build()
        // loadData runs again on each resume and each week pick, so the earlier decoration is
        // removed first; otherwise headers would be added again on every load.
        if (report_list.itemDecorationCount > 0) {
            report_list.removeItemDecorationAt(0)
        }
        report_list.addItemDecoration(itemDecoration)

        //for update recyleview
        adapter?.setData(handledListData)
    }

    private fun changeDate() {
        // Rebuilt the same way as in loadData so dialog indices match weeksIdx; with no logged
        // weeks no dialog is shown.
        var weeks = ExerciseLogUtil.weeksOfWorkout(this).reversed()
        if (weeks.isNotEmpty()) {
            if (weeks[0] != CalendarUtil.thisWeekRange()[0]) {
                val w = ArrayList<String>()
                w.add(CalendarUtil.thisWeekRange()[0])
                w.addAll(weeks)
                weeks = w
            }
            val weekList = ArrayList<String>()
            for (w in weeks)
                weekList.add(weekTitleFormat.format(dayKeyFormat.parse(w)))
            MaterialDialog(this@ReportActivity).show {
                listItemsSingleChoice(items = weekList, initialSelection = weeksIdx) { _, index, _ ->
                    weeksIdx = index
                    val d = weekList[index]
                    // The title text is parsed back to the week start, and the end key is that day
                    // plus six calendar days; both become the new thisWeek before loadData
                    // rebuilds the screen.
                    var date = weekTitleFormat.parse(d)
                    // six calendar days, which a daylight-saving change does not shift
                    date = Calendar.getInstance().apply { time = date; add(Calendar.DATE, 6) }.time
                    val endWeek = dayKeyFormat.format(date)
                    thisWeek = listOf(dayKeyFormat.format(weekTitleFormat.parse(d)), endWeek)
                    loadData()
                }
            }
        }
    }

    /**
     * Flattens listData: a group holding three exercises gives three entries, each repeating the
     * group and its days with one exercise. Returns an empty list when listData is null.
     */
    private fun handleListResult(): List<MuscleGroupWeeklyReport> {
        val result = ArrayList<MuscleGroupWeeklyReport>()
        listData?.forEach { muscleGroupWeeklyReport ->
            muscleGroupWeeklyReport.list.forEach { exerciseWeeklyReport ->
                result.add(
                    MuscleGroupWeeklyReport(
                        group = muscleGroupWeeklyReport.group,
                        days = muscleGroupWeeklyReport.days,
                        exercise = exerciseWeeklyReport
                    )
                )
            }
        }
        return result
    }

}
