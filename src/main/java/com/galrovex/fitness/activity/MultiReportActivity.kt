/*
 * Shows workout reports in two categories, by time range (day, week, month, year) or by muscle
 * group, each in a fragment swapped into one container. onCreate loads week, month and year keys
 * from the exercise log, reverses them and builds display strings that match them index for index.
 * Clicks change the category or range index, and the menu dialog or the fragment's pager callbacks
 * change which entry is selected. Every path then rereads the shared indices through
 * updateNaviTitle and updateFragment, so any new state change must be followed by those calls.
 */
package com.galrovex.fitness.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.galrovex.fitness.R
import com.galrovex.fitness.fragment.BaseFragment
import com.galrovex.fitness.fragment.GroupReportFragment
import com.galrovex.fitness.fragment.ResultListFragment
import com.galrovex.fitness.fragment.TimeReportFragment
import com.galrovex.fitness.fragment.WeekReportFragment
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.ExerciseLogUtil
import com.galrovex.fitness.utils.ImageUtil
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.UIUtil

import java.text.SimpleDateFormat

/**
 * Acts as the click listener for the range top bar, the two category tabs and the menu button;
 * onClick dispatches on the view id.
 */
class MultiReportActivity : BaseActivity(), View.OnClickListener {

    private lateinit var toolbar: Toolbar

    /**
     * Time-category range: 0 day, 1 week, 2 month, 3 year. It starts at 1, so the week report is
     * shown first.
     */
    private var rangeIdx = 1
    /**
     * Same 0–3 scale for the group category. It is kept apart from rangeIdx, so switching tabs
     * brings back each tab's last range.
     */
    private var groupRangeIdx = 0

    /**
     * Week keys are parsed with CalendarUtil.format_yyyyMMdd and month keys with format_yyyyMM.
     * Years are shown as they are.
     */
    private lateinit var weeks: List<String>
    private lateinit var months: List<String>
    private lateinit var years: List<String>
    /**
     * These English keys go unchanged to GroupReportFragment. Lowercased, they are also resource
     * names for the display labels.
     */
    private val groups = listOf<String>("Chest", "Back", "Shoulders", "Legs", "Arms", "Abdominals", "Cardio")

    /**
     * Each formatted list matches its source list index for index, so one selection index serves
     * both the title and the fragment.
     */
    private var formattedWeeks = ArrayList<String>()
    private var formattedMonths = ArrayList<String>()
    private var formattedGroups = ArrayList<String>()

    /**
     * Selection indices into weeks, months, years and groups. Index 0 is the first entry after the
     * reversal in onCreate.
     */
    private var weekIdx = 0
    private var monthIdx = 0
    private var yearIdx = 0
    private var groupIdx = 0

    private var cateIdx = 0 // 0 = time, 1 = group

    /**
     * Set when any of the week, month or year lists is empty. The click handlers then return
     * early, because the title and fragment code index those lists.
     */
    private var bNoData = false

    /**
     * Uses the device's default locale for day and month names.
     */
    private var f_EEE_dd_MMM_yyyy = SimpleDateFormat("EEE, dd MMM yyyy")
    private var f_MMM_yyyy = SimpleDateFormat("MMM yyyy")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_report)

        setSupportActionBar(findViewById(R.id.multi_report_toolbar))
        this.toolbar = findViewById(R.id.multi_report_toolbar)

        updateTabImage()

        // The lists are reversed, and the pager callbacks treat a lower index as "next", so index
        // 0 is the end reached by pressing next.
        weeks = ExerciseLogUtil.weeksOfWorkout(this).reversed()
        months = ExerciseLogUtil.monthsOfWorkout(this).reversed()
        years = ExerciseLogUtil.yearsOfWorkout(this).reversed()
        // Group labels are built before the empty-data check. The !! throws if a label resource is
        // missing.
        groups.forEach { formattedGroups.add(ResourceUtil.getString(this, it.toLowerCase(), "")!!) }

        // Returning here leaves the title and top bar as they are and adds no fragment; only the
        // no-data text is shown.
        if (weeks.isEmpty() || months.isEmpty() || years.isEmpty()) {
            bNoData = true
            findViewById<TextView>(R.id.no_data_tv).visibility = View.VISIBLE
            return
        }

        // If the first week key is not the start of the current week, that start is put in front,
        // so this week can be picked even with no entries. Example: [w2, w1] with current week w3
        // becomes [w3, w2, w1]. Months and years get no such padding.
        if (weeks[0] != CalendarUtil.thisWeekRange()[0]) {
            val arr = ArrayList<String>()
            arr.add(CalendarUtil.thisWeekRange()[0])
            arr.addAll(weeks)
            weeks = arr
        }

        for (week in weeks) {
            val date = CalendarUtil.format_yyyyMMdd.parse(week)!!
            formattedWeeks.add(f_EEE_dd_MMM_yyyy.format(date))
        }

        for (month in months) {
            val date = CalendarUtil.format_yyyyMM.parse(month)!!
            formattedMonths.add(f_MMM_yyyy.format(date))
        }

        // The tab tint was already applied before loading, so only the title, range bar and
        // fragment remain.
        updateNaviTitle()
        updateTopBar()
        updateFragment()
    }

    /**
     * A range button writes to rangeIdx or groupRangeIdx, depending on the active tab. A tab click
     * changes only cateIdx, so both ranges are kept.
     */
    override fun onClick(v: View) {

        if (bNoData) return

        when(v.id) {
            R.id.topbar_day -> {
                if (cateIdx == 0) {
                    rangeIdx = 0
                }
                else {
                    groupRangeIdx = 0
                }
            }
            R.id.topbar_week -> {
                if (cateIdx == 0) {
                    rangeIdx = 1
                }
                else {
                    groupRangeIdx = 1
                }
            }
            R.id.topbar_month -> {
                if (cateIdx == 0) {
                    rangeIdx = 2
                }
                else {
                    groupRangeIdx = 2
                }
            }
            R.id.topbar_year -> {
                if (cateIdx == 0) {
                    rangeIdx = 3
                }
                else {
                    groupRangeIdx = 3
                }
            }

            R.id.multi_report_tab_time -> cateIdx = 0
            R.id.multi_report_tab_group -> cateIdx = 1
            // Returns before the refresh below; the dialog refreshes by itself once a choice is
            // made.
            R.id.btn_navi_menu -> {
                showNaviMenu()
                return
            }
        }

        // Any other id still reaches this refresh with unchanged state.
        updateTopBar()
        updateTabImage()
        updateNaviTitle()
        updateFragment()
    }

    /**
     * Picks the list and the current selection for the active category and range. The day range
     * has no list, so no dialog opens.
     */
    private fun showNaviMenu() {

        if (bNoData) return

        var items: List<String>
        var oldIdx = 0

        if (cateIdx != 0) { // group
            items = formattedGroups
            oldIdx = groupIdx
        }
        else {
            when(rangeIdx) {
                1 -> {
                    items = formattedWeeks
                    oldIdx = weekIdx
                }
                2 -> {
                    items = formattedMonths
                    oldIdx = monthIdx
                }
                3 -> {
                    items = years
                    oldIdx = yearIdx
                }
                else -> return
            }
        }

        MaterialDialog(this).show {
            // The chosen index is stored by the category and range active when the choice is made.
            // Only the title and fragment change, because the tabs and range bar are unaffected.
            listItemsSingleChoice(null, items, null, oldIdx) { _, idx, _ ->

                if (cateIdx == 0) {

                    when(rangeIdx) {
                        1 -> {
                            weekIdx = idx
                        }
                        2 -> {
                            monthIdx = idx
                        }
                        3 -> {
                            yearIdx = idx
                        }

                    }
                }
                else {
                    groupIdx = idx
                }

                updateNaviTitle()
                updateFragment()
            }
        }
    }

    /**
     * The title is the formatted entry at the selected index. The day range shows the daily_report
     * string resource instead.
     */
    private fun updateNaviTitle() {

        if (cateIdx == 0) { // date

            when(rangeIdx) {
                1 -> {
                    toolbar.title = formattedWeeks[weekIdx]
                }
                2 -> {
                    toolbar.title = formattedMonths[monthIdx]
                }
                3 -> {
                    toolbar.title = years[yearIdx]
                }
                else -> {
                    toolbar.title = ResourceUtil.getString(this, "daily_report", "")
                }
            }
        }
        else {
            toolbar.title = formattedGroups[groupIdx]
        }
    }

    /**
     * Builds a new fragment on each call and replaces the container's content.
     * commitAllowingStateLoss lets this run even after the activity state is saved, though the
     * change can then be lost on restore.
     */
    private fun updateFragment() {

        var fragment: BaseFragment

        if (cateIdx == 0) {
            when(rangeIdx) {
                1 -> {
                    fragment = WeekReportFragment.instance(weeks, weekIdx)
                }
                2 -> {
                    // The first argument is 0 for months here and 1 for years below.
                    fragment = TimeReportFragment.instance(0, months, monthIdx)
                    // "Next" moves toward index 0 and "previous" away from it. Example: monthIdx
                    // 2, then next, gives 1, and the title becomes formattedMonths[1].
                    fragment.setOnPagerListener(object : TimeReportFragment.PagerListener {
                        override fun nextClicked() {
                            monthIdx--
                            updateNaviTitle()
                            updateFragment()
                        }

                        override fun prevClicked() {
                            monthIdx++
                            updateNaviTitle()
                            updateFragment()
                        }
                    })
                }
                3 -> {
                    fragment = TimeReportFragment.instance(1, years, yearIdx)
                    fragment.setOnPagerListener(object : TimeReportFragment.PagerListener {
                        override fun nextClicked() {
                            yearIdx--
                            updateNaviTitle()
                            updateFragment()
                        }

                        override fun prevClicked() {
                            yearIdx++
                            updateNaviTitle()
                            updateFragment()
                        }
                    })
                }
                else -> {
                    // Daily Report
                    fragment = ResultListFragment()
                }
            }
        }
        else {
            // The group report gets the raw English group name together with the group range
            // index.
            fragment = GroupReportFragment.instance(groups[groupIdx], groupRangeIdx)
        }

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commitAllowingStateLoss()
    }

    /**
     * The active tab's icon and text take the app's red color, and the other tab turns white.
     */
    private fun updateTabImage() {

        if (cateIdx == 0) {
            ImageUtil.setDrawableTint(arrayOf(findViewById<TextView>(R.id.multi_report_tab_time)), UIUtil.myRedColor(this))
            findViewById<TextView>(R.id.multi_report_tab_time).setTextColor(UIUtil.myRedColor(this))

            ImageUtil.setDrawableTint(arrayOf(findViewById<TextView>(R.id.multi_report_tab_group)), Color.WHITE)
            findViewById<TextView>(R.id.multi_report_tab_group).setTextColor(Color.WHITE)
        }
        else {
            ImageUtil.setDrawableTint(arrayOf(findViewById<TextView>(R.id.multi_report_tab_time)), Color.WHITE)
            findViewById<TextView>(R.id.multi_report_tab_time).setTextColor(Color.WHITE)

            ImageUtil.setDrawableTint(arrayOf(findViewById<TextView>(R.id.multi_report_tab_group)), UIUtil.myRedColor(this))
            findViewById<TextView>(R.id.multi_report_tab_group).setTextColor(UIUtil.myRedColor(this))
        }
    }

    /**
     * One range bar serves both categories and reads whichever range index the active tab uses.
     * One cursor is made visible; the others are set to INVISIBLE, so they still take up their
     * layout space.
     */
    private fun updateTopBar() {

        if (cateIdx == 0) {
            // time range topbar
            findViewById<View>(R.id.day_cursor).visibility = if (rangeIdx == 0) View.VISIBLE else View.INVISIBLE
            findViewById<View>(R.id.week_cursor).visibility = if (rangeIdx == 1) View.VISIBLE else View.INVISIBLE
            findViewById<View>(R.id.month_cursor).visibility = if (rangeIdx == 2) View.VISIBLE else View.INVISIBLE
            findViewById<View>(R.id.year_cursor).visibility = if (rangeIdx == 3) View.VISIBLE else View.INVISIBLE
            findViewById<TextView>(R.id.day_tv).setTextColor(if (rangeIdx == 0) UIUtil.myRedColor(this) else Color.LTGRAY)
            findViewById<TextView>(R.id.week_tv).setTextColor(if (rangeIdx == 1) UIUtil.myRedColor(this) else Color.LTGRAY)
            findViewById<TextView>(R.id.month_tv).setTextColor(if (rangeIdx == 2) UIUtil.myRedColor(this) else Color.LTGRAY)
            findViewById<TextView>(R.id.year_tv).setTextColor(if (rangeIdx == 3) UIUtil.myRedColor(this) else Color.LTGRAY)
        }
        else {
            // group range topbar
            findViewById<View>(R.id.day_cursor).visibility = if (groupRangeIdx == 0) View.VISIBLE else View.INVISIBLE
            findViewById<View>(R.id.week_cursor).visibility = if (groupRangeIdx == 1) View.VISIBLE else View.INVISIBLE
            findViewById<View>(R.id.month_cursor).visibility = if (groupRangeIdx == 2) View.VISIBLE else View.INVISIBLE
            findViewById<View>(R.id.year_cursor).visibility = if (groupRangeIdx == 3) View.VISIBLE else View.INVISIBLE
            findViewById<TextView>(R.id.day_tv).setTextColor(if (groupRangeIdx == 0) UIUtil.myRedColor(this) else Color.LTGRAY)
            findViewById<TextView>(R.id.week_tv).setTextColor(if (groupRangeIdx == 1) UIUtil.myRedColor(this) else Color.LTGRAY)
            findViewById<TextView>(R.id.month_tv).setTextColor(if (groupRangeIdx == 2) UIUtil.myRedColor(this) else Color.LTGRAY)
            findViewById<TextView>(R.id.year_tv).setTextColor(if (groupRangeIdx == 3) UIUtil.myRedColor(this) else Color.LTGRAY)
        }
    }
}
