/*
 * Shows a tabbed weekly schedule for a T25 plan that arrives in the launching intent. onCreate
 * reads the Plan, sets the toolbar title and turns the plan's newline-separated headers into one
 * list of tab titles. That same list feeds the MagicIndicator CommonNavigator adapter, which
 * supplies the tab count and labels, and the PlanT25PagerAdapter, which supplies the pages.
 * ViewPagerHelper keeps the tab strip and the ViewPager in step. The companion's prepareData is a
 * static lookup table: for a plan name and a tab index it builds six day entries as maps keyed
 * date, exe, video and image, and returns an empty list for any other name.
 */
package com.galrovex.fitness.activity

import android.content.Context
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.PlanT25PagerAdapter
import com.galrovex.fitness.model.Plan
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.UIUtil
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * All set-up happens in onCreate. Both lateinit fields are unset until onCreate has run past their
 * assignments, and nothing else in the class writes them.
 */
class PlanT25Activity : BaseActivity() {

    /**
     * Assigned from the intent extra in onCreate. Reading it before that throws
     * UninitializedPropertyAccessException, because the property is lateinit rather than nullable.
     */
    private lateinit var plan: Plan
    /**
     * Created once per activity instance and handed to the MagicIndicator, which drives its tab
     * views from the adapter set on it.
     */
    private lateinit var navigator: CommonNavigator

    /**
     * The layout must be inflated first, because every later step finds its views by id. The
     * titles list must be built before either adapter, since both read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_t25)

        // The extra key is "plans" even though it holds a single Plan. The !! makes a missing
        // extra, or one that is not a Plan, fail here with a NullPointerException instead of
        // later.
        plan = intent.getParcelableExtra<Plan>("plans")!!
        // The toolbar is looked up by id twice, once for the title and once to install it as the
        // support action bar. Both lookups return the same view from the inflated layout.
        ResourceUtil.setTitle(findViewById(R.id.toolbar), plan.name)
        setSupportActionBar(findViewById(R.id.toolbar))

        // split returns a read-only List, so it is copied into an ArrayList to allow the removal
        // below. For example, "A\nB\nC" gives three titles. A trailing newline adds an empty final
        // title, and a null headers value throws because of the !!.
        val titles = ArrayList(plan.headers!!.split("\n"))
        // The Gamma plan shows one tab less than it has headers
        if (plan.name == "T25 Gamma") {
            // split always yields at least one element, so removeAt(lastIndex) cannot go out of
            // range. However, a Gamma plan whose headers contain no newline ends up with zero
            // tabs. This "T25 Gamma" spelling must match the one prepareData checks, or the tab
            // count and the schedules stop lining up.
            titles.removeAt(titles.lastIndex)
        }

        navigator = CommonNavigator(this)
        // The anonymous adapter reads the local titles list captured by this closure, not a field.
        // Its count and labels come from whatever that list holds at the time the navigator
        // queries it.
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The same list is given to the pager adapter through setData, so tab i and page i
                // are meant to correspond one to one.
                return titles.size
            }

            // The navigator calls this for each index from 0 up to getCount() - 1. Each call
            // builds a fresh title view from the UIUtil helper.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = UIUtil.commonPagerTitleView(context)
                // The header text is not shown raw. It is passed to ResourceUtil.getString
                // together with the activity, so the header strings act as the lookup input for
                // the displayed label.
                simplePagerTitleView.text = ResourceUtil.getString(this@PlanT25Activity, titles[index])
                // Tapping a tab moves the pager. Scrolling the pager moves the tab strip back
                // through the ViewPagerHelper binding below, so both directions stay in sync.
                simplePagerTitleView.setOnClickListener {
                    // The ViewPager is looked up again on every click rather than cached. The tab
                    // index is used directly as the page index, which assumes the pager's pages
                    // follow the same order as titles.
                    findViewById<ViewPager>(R.id.view_pager).currentItem = index
                }
                return simplePagerTitleView
            }

            // The indicator object comes from the UIUtil helper. Only this single indicator is
            // requested for the whole strip.
            override fun getIndicator(context: Context): IPagerIndicator? {
                return UIUtil.commonLinePagerIndicator(context)
            }
        }

        // Attaching the navigator makes the MagicIndicator build its tab views from the adapter
        // above.
        findViewById<MagicIndicator>(R.id.magic_indicator).navigator = navigator
        // bind registers a page-change listener on the ViewPager that forwards scroll, select and
        // state events to the MagicIndicator, so swiping pages moves the highlighted tab.
        ViewPagerHelper.bind(findViewById(R.id.magic_indicator), findViewById(R.id.view_pager))

        // The plan name is passed so pages can depend on the plan. The !! throws if the name is
        // null, whereas the earlier == comparisons against plan.name simply evaluate to false in
        // that case.
        val adapter = PlanT25PagerAdapter(
            supportFragmentManager,
            plan.name!!
        )
        // The titles are handed over before the adapter is attached. The ViewPager reads the page
        // count when an adapter is set.
        adapter.setData(titles)
        // Assigning the adapter creates the pages. Tab clicks and the binding above then operate
        // on this populated pager.
        findViewById<ViewPager>(R.id.view_pager).adapter = adapter
    }

    companion object {
        /**
         * Builds a new list for each call by matching the plan name, then the tab index, and
         * appending six maps in display order (Monday to Friday, then Sunday). The caller owns the
         * returned list, and nothing is cached between calls.
         */
        fun prepareData(name: String, idx: Int): ArrayList<Map<String, String>> {
            // The list starts empty and is returned as-is when no name branch matches.
            val plans = ArrayList<Map<String, String>>()
            // Names are matched exactly and case-sensitively against three literals. For example,
            // "t25 alpha" or "T25 Delta" returns an empty list.
            if (name == "T25 Alpha") {
                // Indices 0 to 3 have explicit schedules. The else branch catches every other
                // value, including negatives and anything from 4 up, so prepareData("T25 Alpha",
                // 7) returns the same list as index 4.
                when (idx) {
                    // This Alpha schedule uses each of the five Alpha workouts exactly once on the
                    // weekdays.
                    0 -> {
                        // Workout entries follow a fixed pattern. video is the plan prefix plus
                        // exe ("Alpha_" + "Cardio"), and image is "t25_" plus the lowercased plan
                        // and exe plus ".webp" ("t25_alpha_cardio.webp"). New entries should keep
                        // this pattern.
                        plans.add(mapOf(
                            Pair("date", "Monday"),
                            Pair("exe", "Cardio"),
                            Pair("video", "Alpha_Cardio"),
                            Pair("image", "t25_alpha_cardio.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Tuesday"),
                            Pair("exe", "Speed_1_0"),
                            Pair("video", "Alpha_Speed_1_0"),
                            Pair("image", "t25_alpha_speed_1_0.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Wednesday"),
                            Pair("exe", "Total_Body_Circuit"),
                            Pair("video", "Alpha_Total_Body_Circuit"),
                            Pair("image", "t25_alpha_total_body_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Thursday"),
                            Pair("exe", "Ab_Intervals"),
                            Pair("video", "Alpha_Ab_Intervals"),
                            Pair("image", "t25_alpha_ab_intervals.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Friday"),
                            Pair("exe", "Lower_Focus"),
                            Pair("video", "Alpha_Lower_Focus"),
                            Pair("image", "t25_alpha_lower_focus.webp")
                        ))
                        // Every schedule in every branch ends with this Stretch day. Its video and
                        // image are shared across plans and carry no plan prefix, and no branch
                        // adds a Saturday entry.
                        plans.add(mapOf(
                            Pair("date", "Sunday"),
                            Pair("exe", "Stretch"),
                            Pair("video", "Stretch"),
                            Pair("image", "t25_stretch.webp")
                        ))
                    }
                    // Cardio falls on both Monday and Thursday here, and Lower_Focus does not
                    // appear this week.
                    1 -> {
                        plans.add(mapOf(
                            Pair("date", "Monday"),
                            Pair("exe", "Cardio"),
                            Pair("video", "Alpha_Cardio"),
                            Pair("image", "t25_alpha_cardio.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Tuesday"),
                            Pair("exe", "Total_Body_Circuit"),
                            Pair("video", "Alpha_Total_Body_Circuit"),
                            Pair("image", "t25_alpha_total_body_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Wednesday"),
                            Pair("exe", "Speed_1_0"),
                            Pair("video", "Alpha_Speed_1_0"),
                            Pair("image", "t25_alpha_speed_1_0.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Thursday"),
                            Pair("exe", "Cardio"),
                            Pair("video", "Alpha_Cardio"),
                            Pair("image", "t25_alpha_cardio.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Friday"),
                            Pair("exe", "Ab_Intervals"),
                            Pair("video", "Alpha_Ab_Intervals"),
                            Pair("image", "t25_alpha_ab_intervals.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Sunday"),
                            Pair("exe", "Stretch"),
                            Pair("video", "Stretch"),
                            Pair("image", "t25_stretch.webp")
                        ))
                    }
                    // Like index 0, this uses all five Alpha workouts once each, but starts with
                    // Total_Body_Circuit and moves Cardio to Thursday.
                    2 -> {
                        plans.add(mapOf(
                            Pair("date", "Monday"),
                            Pair("exe", "Total_Body_Circuit"),
                            Pair("video", "Alpha_Total_Body_Circuit"),
                            Pair("image", "t25_alpha_total_body_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Tuesday"),
                            Pair("exe", "Speed_1_0"),
                            Pair("video", "Alpha_Speed_1_0"),
                            Pair("image", "t25_alpha_speed_1_0.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Wednesday"),
                            Pair("exe", "Lower_Focus"),
                            Pair("video", "Alpha_Lower_Focus"),
                            Pair("image", "t25_alpha_lower_focus.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Thursday"),
                            Pair("exe", "Cardio"),
                            Pair("video", "Alpha_Cardio"),
                            Pair("image", "t25_alpha_cardio.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Friday"),
                            Pair("exe", "Ab_Intervals"),
                            Pair("video", "Alpha_Ab_Intervals"),
                            Pair("image", "t25_alpha_ab_intervals.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Sunday"),
                            Pair("exe", "Stretch"),
                            Pair("video", "Stretch"),
                            Pair("image", "t25_stretch.webp")
                        ))
                    }
                    // Total_Body_Circuit repeats on Tuesday and Thursday, and Speed_1_0 is left
                    // out.
                    3 -> {
                        plans.add(mapOf(
                            Pair("date", "Monday"),
                            Pair("exe", "Cardio"),
                            Pair("video", "Alpha_Cardio"),
                            Pair("image", "t25_alpha_cardio.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Tuesday"),
                            Pair("exe", "Total_Body_Circuit"),
                            Pair("video", "Alpha_Total_Body_Circuit"),
                            Pair("image", "t25_alpha_total_body_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Wednesday"),
                            Pair("exe", "Lower_Focus"),
                            Pair("video", "Alpha_Lower_Focus"),
                            Pair("image", "t25_alpha_lower_focus.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Thursday"),
                            Pair("exe", "Total_Body_Circuit"),
                            Pair("video", "Alpha_Total_Body_Circuit"),
                            Pair("image", "t25_alpha_total_body_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Friday"),
                            Pair("exe", "Ab_Intervals"),
                            Pair("video", "Alpha_Ab_Intervals"),
                            Pair("image", "t25_alpha_ab_intervals.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Sunday"),
                            Pair("exe", "Stretch"),
                            Pair("video", "Stretch"),
                            Pair("image", "t25_stretch.webp")
                        ))
                    }
                    else -> {
                        // This is the fallback Alpha schedule, returned for any index outside 0 to
                        // 3. Total_Body_Circuit is on Monday and Wednesday, and Speed_1_0 does not
                        // appear.
                        plans.add(mapOf(
                            Pair("date", "Monday"),
                            Pair("exe", "Total_Body_Circuit"),
                            Pair("video", "Alpha_Total_Body_Circuit"),
                            Pair("image", "t25_alpha_total_body_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Tuesday"),
                            Pair("exe", "Ab_Intervals"),
                            Pair("video", "Alpha_Ab_Intervals"),
                            Pair("image", "t25_alpha_ab_intervals.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Wednesday"),
                            Pair("exe", "Total_Body_Circuit"),
                            Pair("video", "Alpha_Total_Body_Circuit"),
                            Pair("image", "t25_alpha_total_body_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Thursday"),
                            Pair("exe", "Cardio"),
                            Pair("video", "Alpha_Cardio"),
                            Pair("image", "t25_alpha_cardio.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Friday"),
                            Pair("exe", "Lower_Focus"),
                            Pair("video", "Alpha_Lower_Focus"),
                            Pair("image", "t25_alpha_lower_focus.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Sunday"),
                            Pair("exe", "Stretch"),
                            Pair("video", "Stretch"),
                            Pair("image", "t25_stretch.webp")
                        ))
                    }
                }

            } else if (name == "T25 Beta") {
                // Beta has the same index layout as Alpha: explicit schedules for 0 to 3, with
                // every other index falling through to else.
                when (idx) {
                    // Beta workouts use the "Beta_" video prefix and "t25_beta_" image prefix.
                    // This week runs all five Beta workouts once each.
                    0 -> {
                        plans.add(mapOf(
                            Pair("date", "Monday"),
                            Pair("exe", "Core_Cardio"),
                            Pair("video", "Beta_Core_Cardio"),
                            Pair("image", "t25_beta_core_cardio.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Tuesday"),
                            Pair("exe", "Speed_2_0"),
                            Pair("video", "Beta_Speed_2_0"),
                            Pair("image", "t25_beta_speed_2_0.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Wednesday"),
                            Pair("exe", "Ript_Circuit"),
                            Pair("video", "Beta_Ript_Circuit"),
                            Pair("image", "t25_beta_ript_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Thursday"),
                            Pair("exe", "Dynamic_Core"),
                            Pair("video", "Beta_Dynamic_Core"),
                            Pair("image", "t25_beta_dynamic_core.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Friday"),
                            Pair("exe", "Upper_Focus"),
                            Pair("video", "Beta_Upper_Focus"),
                            Pair("image", "t25_beta_upper_focus.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Sunday"),
                            Pair("exe", "Stretch"),
                            Pair("video", "Stretch"),
                            Pair("image", "t25_stretch.webp")
                        ))
                    }
                    // All five Beta workouts again appear once each, in a different order that
                    // starts with Dynamic_Core.
                    1 -> {
                        plans.add(mapOf(
                            Pair("date", "Monday"),
                            Pair("exe", "Dynamic_Core"),
                            Pair("video", "Beta_Dynamic_Core"),
                            Pair("image", "t25_beta_dynamic_core.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Tuesday"),
                            Pair("exe", "Core_Cardio"),
                            Pair("video", "Beta_Core_Cardio"),
                            Pair("image", "t25_beta_core_cardio.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Wednesday"),
                            Pair("exe", "Ript_Circuit"),
                            Pair("video", "Beta_Ript_Circuit"),
                            Pair("image", "t25_beta_ript_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Thursday"),
                            Pair("exe", "Upper_Focus"),
                            Pair("video", "Beta_Upper_Focus"),
                            Pair("image", "t25_beta_upper_focus.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Friday"),
                            Pair("exe", "Speed_2_0"),
                            Pair("video", "Beta_Speed_2_0"),
                            Pair("image", "t25_beta_speed_2_0.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Sunday"),
                            Pair("exe", "Stretch"),
                            Pair("video", "Stretch"),
                            Pair("image", "t25_stretch.webp")
                        ))
                    }
                    // This is the third consecutive Beta week with no repeats, starting with
                    // Core_Cardio and ending the weekdays with Dynamic_Core.
                    2 -> {
                        plans.add(mapOf(
                            Pair("date", "Monday"),
                            Pair("exe", "Core_Cardio"),
                            Pair("video", "Beta_Core_Cardio"),
                            Pair("image", "t25_beta_core_cardio.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Tuesday"),
                            Pair("exe", "Upper_Focus"),
                            Pair("video", "Beta_Upper_Focus"),
                            Pair("image", "t25_beta_upper_focus.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Wednesday"),
                            Pair("exe", "Speed_2_0"),
                            Pair("video", "Beta_Speed_2_0"),
                            Pair("image", "t25_beta_speed_2_0.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Thursday"),
                            Pair("exe", "Ript_Circuit"),
                            Pair("video", "Beta_Ript_Circuit"),
                            Pair("image", "t25_beta_ript_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Friday"),
                            Pair("exe", "Dynamic_Core"),
                            Pair("video", "Beta_Dynamic_Core"),
                            Pair("image", "t25_beta_dynamic_core.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Sunday"),
                            Pair("exe", "Stretch"),
                            Pair("video", "Stretch"),
                            Pair("image", "t25_stretch.webp")
                        ))
                    }
                    // Dynamic_Core appears on Tuesday and Thursday, and Upper_Focus is left out of
                    // this week.
                    3 -> {
                        plans.add(mapOf(
                            Pair("date", "Monday"),
                            Pair("exe", "Ript_Circuit"),
                            Pair("video", "Beta_Ript_Circuit"),
                            Pair("image", "t25_beta_ript_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Tuesday"),
                            Pair("exe", "Dynamic_Core"),
                            Pair("video", "Beta_Dynamic_Core"),
                            Pair("image", "t25_beta_dynamic_core.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Wednesday"),
                            Pair("exe", "Core_Cardio"),
                            Pair("video", "Beta_Core_Cardio"),
                            Pair("image", "t25_beta_core_cardio.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Thursday"),
                            Pair("exe", "Dynamic_Core"),
                            Pair("video", "Beta_Dynamic_Core"),
                            Pair("image", "t25_beta_dynamic_core.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Friday"),
                            Pair("exe", "Speed_2_0"),
                            Pair("video", "Beta_Speed_2_0"),
                            Pair("image", "t25_beta_speed_2_0.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Sunday"),
                            Pair("exe", "Stretch"),
                            Pair("video", "Stretch"),
                            Pair("image", "t25_stretch.webp")
                        ))
                    }
                    else -> {
                        // This is the fallback Beta schedule. Ript_Circuit and Dynamic_Core each
                        // appear twice, while Core_Cardio and Upper_Focus are absent.
                        plans.add(mapOf(
                            Pair("date", "Monday"),
                            Pair("exe", "Ript_Circuit"),
                            Pair("video", "Beta_Ript_Circuit"),
                            Pair("image", "t25_beta_ript_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Tuesday"),
                            Pair("exe", "Dynamic_Core"),
                            Pair("video", "Beta_Dynamic_Core"),
                            Pair("image", "t25_beta_dynamic_core.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Wednesday"),
                            Pair("exe", "Ript_Circuit"),
                            Pair("video", "Beta_Ript_Circuit"),
                            Pair("image", "t25_beta_ript_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Thursday"),
                            Pair("exe", "Dynamic_Core"),
                            Pair("video", "Beta_Dynamic_Core"),
                            Pair("image", "t25_beta_dynamic_core.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Friday"),
                            Pair("exe", "Speed_2_0"),
                            Pair("video", "Beta_Speed_2_0"),
                            Pair("image", "t25_beta_speed_2_0.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Sunday"),
                            Pair("exe", "Stretch"),
                            Pair("video", "Stretch"),
                            Pair("image", "t25_stretch.webp")
                        ))
                    }
                }
            } else if (name == "T25 Gamma") {
                // Gamma has explicit cases only for 0 to 2, so index 3 and above reach the else
                // branch. That gives four distinct Gamma schedules, matching the one-fewer-tab
                // rule in onCreate.
                when (idx) {
                    // In every Gamma schedule, Friday repeats Monday's workout, so each week
                    // covers all four Gamma workouts with one of them done twice. Here the
                    // repeated workout is Speed_3_0.
                    0 -> {
                        plans.add(mapOf(
                            Pair("date", "Monday"),
                            Pair("exe", "Speed_3_0"),
                            Pair("video", "Gamma_Speed_3_0"),
                            Pair("image", "t25_gamma_speed_3_0.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Tuesday"),
                            Pair("exe", "Ript_Up"),
                            Pair("video", "Gamma_Ript_Up"),
                            Pair("image", "t25_gamma_ript_up.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Wednesday"),
                            Pair("exe", "Extreme_Circuit"),
                            Pair("video", "Gamma_Extreme_Circuit"),
                            Pair("image", "t25_gamma_extreme_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Thursday"),
                            Pair("exe", "The_Pyramid"),
                            Pair("video", "Gamma_The_Pyramid"),
                            Pair("image", "t25_gamma_the_pyramid.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Friday"),
                            Pair("exe", "Speed_3_0"),
                            Pair("video", "Gamma_Speed_3_0"),
                            Pair("image", "t25_gamma_speed_3_0.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Sunday"),
                            Pair("exe", "Stretch"),
                            Pair("video", "Stretch"),
                            Pair("image", "t25_stretch.webp")
                        ))
                    }
                    // Ript_Up is on both Monday and Friday here.
                    1 -> {
                        plans.add(mapOf(
                            Pair("date", "Monday"),
                            Pair("exe", "Ript_Up"),
                            Pair("video", "Gamma_Ript_Up"),
                            Pair("image", "t25_gamma_ript_up.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Tuesday"),
                            Pair("exe", "Extreme_Circuit"),
                            Pair("video", "Gamma_Extreme_Circuit"),
                            Pair("image", "t25_gamma_extreme_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Wednesday"),
                            Pair("exe", "Speed_3_0"),
                            Pair("video", "Gamma_Speed_3_0"),
                            Pair("image", "t25_gamma_speed_3_0.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Thursday"),
                            Pair("exe", "The_Pyramid"),
                            Pair("video", "Gamma_The_Pyramid"),
                            Pair("image", "t25_gamma_the_pyramid.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Friday"),
                            Pair("exe", "Ript_Up"),
                            Pair("video", "Gamma_Ript_Up"),
                            Pair("image", "t25_gamma_ript_up.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Sunday"),
                            Pair("exe", "Stretch"),
                            Pair("video", "Stretch"),
                            Pair("image", "t25_stretch.webp")
                        ))
                    }
                    // The_Pyramid opens and closes the working week in this schedule.
                    2 -> {
                        plans.add(mapOf(
                            Pair("date", "Monday"),
                            Pair("exe", "The_Pyramid"),
                            Pair("video", "Gamma_The_Pyramid"),
                            Pair("image", "t25_gamma_the_pyramid.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Tuesday"),
                            Pair("exe", "Speed_3_0"),
                            Pair("video", "Gamma_Speed_3_0"),
                            Pair("image", "t25_gamma_speed_3_0.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Wednesday"),
                            Pair("exe", "Ript_Up"),
                            Pair("video", "Gamma_Ript_Up"),
                            Pair("image", "t25_gamma_ript_up.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Thursday"),
                            Pair("exe", "Extreme_Circuit"),
                            Pair("video", "Gamma_Extreme_Circuit"),
                            Pair("image", "t25_gamma_extreme_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Friday"),
                            Pair("exe", "The_Pyramid"),
                            Pair("video", "Gamma_The_Pyramid"),
                            Pair("image", "t25_gamma_the_pyramid.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Sunday"),
                            Pair("exe", "Stretch"),
                            Pair("video", "Stretch"),
                            Pair("image", "t25_stretch.webp")
                        ))
                    }
                    else -> {
                        // This is the fallback Gamma schedule, used for index 3 and any other
                        // index outside 0 to 2. Extreme_Circuit is on both Monday and Friday.
                        plans.add(mapOf(
                            Pair("date", "Monday"),
                            Pair("exe", "Extreme_Circuit"),
                            Pair("video", "Gamma_Extreme_Circuit"),
                            Pair("image", "t25_gamma_extreme_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Tuesday"),
                            Pair("exe", "Ript_Up"),
                            Pair("video", "Gamma_Ript_Up"),
                            Pair("image", "t25_gamma_ript_up.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Wednesday"),
                            Pair("exe", "Speed_3_0"),
                            Pair("video", "Gamma_Speed_3_0"),
                            Pair("image", "t25_gamma_speed_3_0.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Thursday"),
                            Pair("exe", "The_Pyramid"),
                            Pair("video", "Gamma_The_Pyramid"),
                            Pair("image", "t25_gamma_the_pyramid.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Friday"),
                            Pair("exe", "Extreme_Circuit"),
                            Pair("video", "Gamma_Extreme_Circuit"),
                            Pair("image", "t25_gamma_extreme_circuit.webp")
                        ))
                        plans.add(mapOf(
                            Pair("date", "Sunday"),
                            Pair("exe", "Stretch"),
                            Pair("video", "Stretch"),
                            Pair("image", "t25_stretch.webp")
                        ))
                    }
                }
            }
            // For a matched name the list always has six entries, whatever the index. For an
            // unmatched name it is empty.
            return plans
        }
    }

}
