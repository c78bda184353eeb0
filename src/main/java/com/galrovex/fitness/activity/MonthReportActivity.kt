/*
 * Shows a muscle-group report for one month of logged workouts, chosen by tapping the toolbar or
 * by the adapter's previous/next pager. `months` holds yyyyMM keys, and `formattedMonths` holds
 * their display titles at the same indices. The position `monthIdx` selects from both. On every
 * month change, `monthIdx` is set first and `prepareData` is called after it; `prepareData`
 * rebuilds the report and pushes it into the single adapter created in `onCreate`.
 */
package com.galrovex.fitness.activity

import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.MonthReportAdapter
import com.galrovex.fitness.task.MuscleGroupReportResult
import com.galrovex.fitness.utils.ExerciseLogUtil
import com.galrovex.fitness.utils.StatUtil
import kotlinx.android.synthetic.main.activity_month_report.*

import java.text.SimpleDateFormat

class MonthReportActivity : BaseActivity() {

    private var adapter: MonthReportAdapter? = null
    /**
     * The keys from `monthsOfWorkout`, in reversed order.
     */
    private lateinit var months: List<String>
    /**
     * monthKeyFormat parses the yyyyMM keys from monthsOfWorkout; monthTitleFormat only formats
     * them for display.
     */
    private val monthKeyFormat = SimpleDateFormat("yyyyMM")
    private val monthTitleFormat = SimpleDateFormat("MMM yyyy")
    var formattedMonths = ArrayList<String>()
    var monthIdx = 0
    private lateinit var data: MuscleGroupReportResult
    private lateinit var mToolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_month_report)
        setSupportActionBar(toolbar)

        mToolbar = toolbar;

        months = ExerciseLogUtil.monthsOfWorkout(this).reversed()
        // With no months, nothing else is set up: there is no title, no click handler and no
        // adapter.
        if (months.size > 0) {
            for (month in months) {
                formattedMonths.add(monthTitleFormat.format(monthKeyFormat.parse(month)))
            }

            findViewById<Toolbar>(R.id.toolbar).title = formattedMonths[0]

            // Tapping the toolbar opens a month picker with the current month preselected.
            findViewById<Toolbar>(R.id.toolbar).setOnClickListener {
                MaterialDialog(this).show {
                    listItemsSingleChoice(items = formattedMonths, initialSelection = monthIdx) { _, index, _ ->
                        monthIdx = index
                        prepareData()
                    }
                }
            }

            val rv = findViewById<RecyclerView>(R.id.month_report_list)
            rv.layoutManager = LinearLayoutManager(this)

            val range = monthRange()
            data = StatUtil.rangeMuscleGroupReport(this, range[0], range[1])
            val labels = monthChanged()
            adapter = MonthReportAdapter(this, data, labels[0], labels[1])
            // "Prev" moves to a higher index and "next" to a lower one, matching the labels that
            // `monthChanged` builds from indices +1 and -1.
            adapter!!.setOnPagerClickedListener(object: MonthReportAdapter.OnPagerClicked {
                override fun onPrevClicked() {
                    monthIdx++
                    prepareData()
                }

                override fun onNextClicked() {
                    monthIdx--
                    prepareData()
                }
            })
            rv.adapter = adapter
        }
    }

    /**
     * Reads `monthIdx` as its caller left it. It updates the existing adapter instead of creating
     * a new one.
     */
    fun prepareData() {
        mToolbar.title = formattedMonths[monthIdx]

        val range = monthRange()
        data = StatUtil.rangeMuscleGroupReport(this, range[0], range[1])
        val labels = monthChanged()
        adapter?.updateStatData(data, labels[0], labels[1])
    }

    /**
     * Returns [prev, next] labels, with an empty string where no neighbour exists. For example,
     * with three months and `monthIdx` 0, this gives ["< " + `formattedMonths[1]`, ""].
     */
    private fun monthChanged(): List<String> {
        val prev = if (monthIdx + 1 < months.size) {
            "< " + formattedMonths[monthIdx + 1]
        } else {
            ""
        }

        val next = if (monthIdx - 1 < 0) {
            ""
        } else {
            formattedMonths[monthIdx - 1] + " >"
        }

        return listOf(prev, next)
    }

    /**
     * Builds string bounds by appending fixed days to the key. For example, "202402" becomes
     * "20240201" and "20240231"; day 31 is used for every month.
     */
    private fun monthRange(): List<String> {
        val month = months[monthIdx]

        val start = month + "01"
        val end = month + "31"

        return listOf(start, end)
    }
}
