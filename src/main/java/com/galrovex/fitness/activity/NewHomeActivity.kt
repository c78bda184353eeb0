/*
 * Builds the home screen: a toolbar with a settings item, four tinted tabs, a "log today" button,
 * up to six of the user's custom plans and up to five example plans taken from the companion
 * lists. On first launch onCreate shows the terms dialog. The unit dialog appears either right
 * away, when terms were already agreed, or after the user agrees in the terms dialog. Custom plans
 * are reloaded on every onResume through PlanListTask, whose callback fills fixed slot views.
 * Opening an example plan goes through a rewarded-ad unlock flag stored in SharedPref under the
 * plan's name.
 */
package com.galrovex.fitness.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.galrovex.fitness.R
import com.galrovex.fitness.ad.AdManager
import com.galrovex.fitness.model.Plan
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.PlanListTask
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.ImageUtil
import com.galrovex.fitness.utils.ProfileUtil
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.SharedPref
import com.galrovex.fitness.utils.TaskUtil
import com.galrovex.fitness.utils.UnitUtil
import com.tencent.stat.StatService
import java.util.Date
import java.util.Properties

/**
 * Also serves as the click listener for the tab views, dispatching by view id in onClick.
 */
class NewHomeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Kept from onCreateOptionsMenu so onOptionsItemSelected can match the settings item by
     * reference; it stays null until the menu has been created.
     */
    private var toSettingBtn: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_home)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val tabs = arrayOf(findViewById<TextView>(R.id.tab_exercises),
            findViewById<TextView>(R.id.tab_plans),
            findViewById<TextView>(R.id.tab_profile),
            findViewById<TextView>(R.id.tab_history))
        // Tints the drawables of all four tab labels white in one call.
        ImageUtil.setDrawableTint(tabs, Color.WHITE)

        // Terms come before units. The unit dialog is shown here only if terms were agreed on an
        // earlier launch; otherwise the OK button of the terms dialog runs the same unit check
        // after recording agreement.
        if (ProfileUtil.isAgreedUserTerms()) {
            // A null from either getter counts as no unit chosen, so the dialog appears when the
            // weight unit or the length unit is missing.
            if (UnitUtil.getWeightUnit(null) == null || UnitUtil.getLengthUnit(null) == null) {
                showDefaultUnitSelectionDialog()
            }
        } else {
            showUserTermsDialog()
        }

        // The same button inside the included long_btn_layout is looked up twice. Its click opens
        // SomeDayActivity with today's date, formatted by CalendarUtil.format_yyyyMMdd, in the
        // "date" extra.
        findViewById<View>(R.id.long_btn_layout).findViewById<Button>(R.id.long_btn).setText(R.string.log_today)
        findViewById<View>(R.id.long_btn_layout).findViewById<Button>(R.id.long_btn).setOnClickListener {
            val intent = Intent(this, SomeDayActivity::class.java)
            intent.putExtra("date", CalendarUtil.format_yyyyMMdd.format(Date()))
            startActivity(intent)
        }

        // Example slots are filled once here from the companion lists, which must already hold
        // data. Custom plans are filled in onResume instead, which runs each time this screen
        // returns to the front.
        initExamples()
    }

    override fun onResume() {
        super.onResume()
        initCustom()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.new_home_actions, menu)
        toSettingBtn = menu?.findItem(R.id.to_setting)
        // Returns the superclass result instead of forcing true, so whether the menu is displayed
        // is left to the base class.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The match is by reference against the stored item. If the menu was never created,
        // toSettingBtn is null, nothing matches, and every item goes to super.
        when (item) {
            toSettingBtn -> startActivity(Intent(this, SettingsActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        // Reached only from the settings branch, so the click is reported as handled.
        return true
    }

    /**
     * Rebinds the add-routine button and starts an asynchronous PlanListTask with the argument
     * "custom". All slot updates happen in onDataTaskResult. Since this runs on every resume,
     * texts and listeners are overwritten each time, and each branch resets the visibility the
     * other branch may have set.
     */
    private fun initCustom() {
        findViewById<Button>(R.id.add_routine_btn).setOnClickListener {
            val intent = Intent(this, PlanCustomActivity::class.java)
            startActivity(intent)
        }

        val task = PlanListTask(this)
        task.setTaskCallback(object : DataAsyncTask.Callback<List<Plan>> {
            override fun onDataTaskResult(result: List<Plan>?) {
                // For a null or empty result, the first slot becomes an "add new" entry that opens
                // PlanCustomActivity. The second slot is hidden but keeps its space, and the
                // second and third rows are removed.
                if (result.isNullOrEmpty()) {
                    findViewById<View>(R.id.my_1).findViewById<TextView>(R.id.add_new).visibility = View.VISIBLE

                    findViewById<View>(R.id.my_1).setOnClickListener {
                        val intent = Intent(this@NewHomeActivity, PlanCustomActivity::class.java)
                        startActivity(intent)
                    }

                    findViewById<View>(R.id.my_2).visibility = View.INVISIBLE
                    findViewById<LinearLayout>(R.id.my_layout_2).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.my_layout_3).visibility = View.GONE
                } else {
                    // At most six custom plans are shown on the home page
                    val length = if (result.size <= 6) result.size else 6
                    // Row 2 appears from three plans and row 3 from five. For example, a length of
                    // 4 keeps row 2 visible and sets row 3 to GONE.
                    findViewById<LinearLayout>(R.id.my_layout_2).visibility = if (length < 3) View.GONE else View.VISIBLE
                    findViewById<LinearLayout>(R.id.my_layout_3).visibility = if (length < 5) View.GONE else View.VISIBLE
                    // Clears the "add new" marker that the empty case may have set on the first
                    // slot earlier.
                    findViewById<View>(R.id.my_1).findViewById<TextView>(R.id.add_new).visibility = View.INVISIBLE
                    // In a partly filled row, the slot after the last plan becomes INVISIBLE, so
                    // the row keeps its layout. Slots inside rows already set to GONE are left
                    // untouched. For 3 plans, my_2 and my_3 are visible and my_4 is invisible.
                    when (length) {
                        1 -> {
                            findViewById<View>(R.id.my_2).visibility = View.INVISIBLE
                        }
                        2 -> {
                            findViewById<View>(R.id.my_2).visibility = View.VISIBLE
                        }
                        3 -> {
                            findViewById<View>(R.id.my_2).visibility = View.VISIBLE
                            findViewById<View>(R.id.my_3).visibility = View.VISIBLE
                            findViewById<View>(R.id.my_4).visibility = View.INVISIBLE
                        }
                        4 -> {
                            findViewById<View>(R.id.my_2).visibility = View.VISIBLE
                            findViewById<View>(R.id.my_3).visibility = View.VISIBLE
                            findViewById<View>(R.id.my_4).visibility = View.VISIBLE
                        }
                        5 -> {
                            findViewById<View>(R.id.my_2).visibility = View.VISIBLE
                            findViewById<View>(R.id.my_3).visibility = View.VISIBLE
                            findViewById<View>(R.id.my_4).visibility = View.VISIBLE
                            findViewById<View>(R.id.my_5).visibility = View.VISIBLE
                            findViewById<View>(R.id.my_6).visibility = View.INVISIBLE
                        }
                        6 -> {
                            findViewById<View>(R.id.my_2).visibility = View.VISIBLE
                            findViewById<View>(R.id.my_3).visibility = View.VISIBLE
                            findViewById<View>(R.id.my_4).visibility = View.VISIBLE
                            findViewById<View>(R.id.my_5).visibility = View.VISIBLE
                            findViewById<View>(R.id.my_6).visibility = View.VISIBLE
                        }
                    }

                    // Iterates over the full result rather than the capped length. Indexes above 5
                    // match no branch of the when below, so only the first six plans reach a slot.
                    for (i in 0 until result.size) {
                        val plan = result[i]
                        // Builds a comma-separated exercise summary. Names with actionType 0 are
                        // resource keys resolved through ResourceUtil; other names are used as
                        // stored. For exercises A, B and C the result is "A, B, C"; one exercise
                        // gets no separator, and an empty list leaves content as "".
                        val planExerciseList = TaskUtil.parsePlanExercises(plan)
                        var content = ""
                        for (j in planExerciseList.indices) {
                            content += if (planExerciseList[j].actionType == 0) {
                                ResourceUtil.getString(this@NewHomeActivity, planExerciseList[j].name)
                            } else {
                                planExerciseList[j].name
                            }

                            if (planExerciseList.size > 1 && j != planExerciseList.size - 1) {
                                content += ", "
                            }
                        }
                        // Each index maps to one slot view. The click listener captures this
                        // iteration's plan, so each slot opens its own plan.
                        when (i) {
                            0 -> {
                                findViewById<View>(R.id.my_1).findViewById<TextView>(R.id.name_tv).text = plan.name
                                findViewById<View>(R.id.my_1).findViewById<TextView>(R.id.content_tv).text = content
                                findViewById<View>(R.id.my_1).setOnClickListener {
                                    toCustomPlanDetail(plan)
                                }
                            }
                            1 -> {
                                findViewById<View>(R.id.my_2).findViewById<TextView>(R.id.name_tv).text = plan.name
                                findViewById<View>(R.id.my_2).findViewById<TextView>(R.id.content_tv).text = content

                                findViewById<View>(R.id.my_2).setOnClickListener {
                                    toCustomPlanDetail(plan)
                                }
                            }
                            2 -> {
                                findViewById<View>(R.id.my_3).findViewById<TextView>(R.id.name_tv).text = plan.name
                                findViewById<View>(R.id.my_3).findViewById<TextView>(R.id.content_tv).text = content
                                findViewById<View>(R.id.my_3).setOnClickListener {
                                    toCustomPlanDetail(plan)
                                }
                            }
                            3 -> {
                                findViewById<View>(R.id.my_4).findViewById<TextView>(R.id.name_tv).text = plan.name
                                findViewById<View>(R.id.my_4).findViewById<TextView>(R.id.content_tv).text = content
                                findViewById<View>(R.id.my_4).setOnClickListener {
                                    toCustomPlanDetail(plan)
                                }
                            }
                            4 -> {
                                findViewById<View>(R.id.my_5).findViewById<TextView>(R.id.name_tv).text = plan.name
                                findViewById<View>(R.id.my_5).findViewById<TextView>(R.id.content_tv).text = content
                                findViewById<View>(R.id.my_5).setOnClickListener {
                                    toCustomPlanDetail(plan)
                                }
                            }
                            5 -> {
                                findViewById<View>(R.id.my_6).findViewById<TextView>(R.id.name_tv).text = plan.name
                                findViewById<View>(R.id.my_6).findViewById<TextView>(R.id.content_tv).text = content
                                findViewById<View>(R.id.my_6).setOnClickListener {
                                    toCustomPlanDetail(plan)
                                }
                            }
                        }
                    }

                }
            }

            // Cancel and start events need no handling on this screen.
            override fun onDataTaskCancelled() {}

            override fun onDataTaskStart() {}
        })

        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "custom")
    }

    /**
     * Fills example slots 1 to 5 from the companion lists. Indexes past 4 match no branch, and a
     * shorter exampleNames leaves later slots as they were. exampleContents and examplePlans are
     * read at the same index, so both need at least as many entries as exampleNames, or an
     * IndexOutOfBoundsException is thrown.
     */
    private fun initExamples() {
        for (i in 0 until exampleNames.size) {
            when (i) {
                0 -> {
                    findViewById<View>(R.id.example_1).findViewById<TextView>(R.id.name_tv).text = exampleNames[0]
                    findViewById<View>(R.id.example_1).findViewById<TextView>(R.id.content_tv).text = exampleContents[0]
                    findViewById<View>(R.id.example_1).setOnClickListener {
                        toSystemPlanDetail(examplePlans[0])
                    }
                }
                1 -> {
                    findViewById<View>(R.id.example_2).findViewById<TextView>(R.id.name_tv).text = exampleNames[1]
                    findViewById<View>(R.id.example_2).findViewById<TextView>(R.id.content_tv).text = exampleContents[1]
                    findViewById<View>(R.id.example_2).setOnClickListener {
                        toSystemPlanDetail(examplePlans[1])
                    }
                }
                2 -> {
                    findViewById<View>(R.id.example_3).findViewById<TextView>(R.id.name_tv).text = exampleNames[2]
                    findViewById<View>(R.id.example_3).findViewById<TextView>(R.id.content_tv).text = exampleContents[2]
                    findViewById<View>(R.id.example_3).setOnClickListener {
                        toSystemPlanDetail(examplePlans[2])
                    }
                }
                3 -> {
                    findViewById<View>(R.id.example_4).findViewById<TextView>(R.id.name_tv).text = exampleNames[3]
                    findViewById<View>(R.id.example_4).findViewById<TextView>(R.id.content_tv).text = exampleContents[3]
                    findViewById<View>(R.id.example_4).setOnClickListener {
                        toSystemPlanDetail(examplePlans[3])
                    }
                }
                4 -> {
                    findViewById<View>(R.id.example_5).findViewById<TextView>(R.id.name_tv).text = exampleNames[4]
                    findViewById<View>(R.id.example_5).findViewById<TextView>(R.id.content_tv).text = exampleContents[4]
                    findViewById<View>(R.id.example_5).setOnClickListener {
                        toSystemPlanDetail(examplePlans[4])
                    }
                }
            }
        }
    }

    /**
     * Opens PlanDetailActivity for one of the user's own plans with a "from" extra of "new_home".
     * Unlike toDetail, it records no statistics event and needs no unlock.
     */
    internal fun toCustomPlanDetail(plan: Plan) {
        val intent = Intent(this@NewHomeActivity, PlanDetailActivity::class.java)
        intent.putExtra("plan", plan)
        intent.putExtra("from", "new_home")
        startActivity(intent)
    }

    // A system plan is locked until the user has watched a rewarded ad for it
    private fun toSystemPlanDetail(plan: Plan) {
        // The unlock flag is a boolean keyed by the plan's name, so plans with equal names share
        // one flag. A null name throws at the !!.
        if (SharedPref.getBoolean(this, plan.name!!, false)) {
            toDetail(plan)
        } else {
            // The user is asked to watch an ad only when one is already loaded. Otherwise a load
            // is requested and the plan opens immediately without being marked unlocked.
            if (AdManager.isRewardedAdLoaded()) {
                AlertDialog.Builder(this)
                    .setMessage(ResourceUtil.getString(this, "watch_video_to_unlock_plan"))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            // Cancel leaves the plan locked; OK hands off to showAd.
                            showAd(plan)
                        }
                    })
                    .show()
            } else {
                AdManager.loadRewardedAd()
                toDetail(plan)
            }
        }
    }

    private fun showAd(plan: Plan) {
        AdManager.showRewardedAd(this, object : AdManager.OnRewardedAdCallback {
            override fun onRewardedAdClosed(hasReward: Boolean) {
                // The flag is written only when the ad closes with a reward. Closing without a
                // reward, or failing to show, leaves the plan locked and does not open it.
                if (hasReward) {
                    // Written under the same key that toSystemPlanDetail reads, so later taps open
                    // the plan directly.
                    SharedPref.setBoolean(applicationContext, plan.name!!, true)
                    toDetail(plan)
                }
            }

            override fun onRewardedAdFailedToShow() {}
        })
    }

    /**
     * Reports a "plan_detail" event carrying the plan name through StatService, then opens
     * PlanDetailActivity. No "from" extra is added here.
     */
    private fun toDetail(plan: Plan) {
        val properties = Properties()
        // Properties extends Hashtable, which rejects null values, so a plan with a null name
        // throws a NullPointerException here.
        properties.setProperty("name", plan.name)
        StatService.trackCustomKVEvent(this, "plan_detail", properties)
        val intent = Intent(this, PlanDetailActivity::class.java)
        intent.putExtra("plan", plan)
        startActivity(intent)
    }

    /**
     * Unchecked switches mean weight "kg" and length "cm"; checked switches give "lbs" and "inch".
     * Units are saved only through OK. If the dialog is dismissed any other way, the units stay
     * unset and the check in onCreate shows the dialog again the next time that check runs.
     */
    private fun showDefaultUnitSelectionDialog() {
        val view = View.inflate(this, R.layout.dialog_unit_settings, null)
        val weightUnitSwitch = view.findViewById<SwitchCompat>(R.id.weight_swtich)
        val lengthUnitSwitch = view.findViewById<SwitchCompat>(R.id.length_swtich)
        AlertDialog.Builder(this)
            .setTitle(resources.getString(R.string.choose_your_unit))
            .setView(view)
            .setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, which ->
                val weightUnit = if (!weightUnitSwitch.isChecked) "kg" else "lbs"
                UnitUtil.setWeightUnit(weightUnit)
                val lengthUnit = if (!lengthUnitSwitch.isChecked) "cm" else "inch"
                UnitUtil.setLengthUnit(lengthUnit)
            })
            .show()
    }

    private fun showUserTermsDialog() {
        // The two bracketed titles in this text are located with indexOf and made clickable. If a
        // searched literal did not match the text exactly, indexOf would return -1 and setSpan
        // would receive an invalid range.
        val termsStr = "您好，感谢使用FitPal。我们非常重视您的个人信息和隐私保护，我们将竭尽全力保护您的相关信息。" +
            "为了更好的保护您的个人权益，在使用FitPal前，请认真阅读《FitPal隐私政策》及《FitPal用户服务协议》的全部条款，" +
            "在您统一并接受全部条款后再开始使用我们的服务。"
        val ss = SpannableString(termsStr)
        val privateTermsStartIndex = termsStr.indexOf("《FitPal隐私政策》")
        val userTermsStartIndex = termsStr.indexOf("《FitPal用户服务协议》")
        // Each span opens WebViewActivity with the matching document in the "url" extra.
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(this@NewHomeActivity, WebViewActivity::class.java)
                intent.putExtra("url", "http://app-terms.example/app隐私协议")
                startActivity(intent)
            }
        }, privateTermsStartIndex, privateTermsStartIndex + "《FitPal隐私政策》".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(this@NewHomeActivity, WebViewActivity::class.java)
                intent.putExtra("url", "http://app-terms.example/fitpal用户服务协议")
                startActivity(intent)
            }
        }, userTermsStartIndex, userTermsStartIndex + "《FitPal用户服务协议》".length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val builder = AlertDialog.Builder(this)
        // The dialog cannot be cancelled, so back presses and outside taps leave it open. The
        // cancel button's listener does nothing either, so it closes only through OK.
        builder.setCancelable(false)
        // The dialog is created before its view is built, so the OK listener below can capture it
        // and call dismiss().
        val dialog = builder.create()
        val view = View.inflate(this, R.layout.dialog_user_terms, null)
        view.findViewById<Button>(R.id.cancel_btn).setOnClickListener { }
        // Dismisses the dialog, records agreement, and then runs the same unit check as onCreate.
        // A first launch therefore shows the terms dialog followed by the unit dialog.
        view.findViewById<Button>(R.id.ok_btn).setOnClickListener {
            dialog.dismiss()
            ProfileUtil.setAgreedUserTerms()
            if (UnitUtil.getWeightUnit(null) == null || UnitUtil.getLengthUnit(null) == null) {
                showDefaultUnitSelectionDialog()
            }
        }
        val contentTv = view.findViewById<TextView>(R.id.content_tv)
        contentTv.text = ss
        // LinkMovementMethod makes the ClickableSpans respond to taps; without it the text
        // displays but the links do nothing.
        contentTv.movementMethod = LinkMovementMethod.getInstance()
        dialog.setView(view)
        dialog.show()

    }

    /**
     * Dispatches by view id. Each tab opens its screen. tab_plus shows a MaterialDialog list from
     * R.array.home_add_actions: item 0 logs today's date just like the long button, item 1 opens
     * BodyStatActivity, and any other index does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tab_exercises -> {
                startActivity(Intent(this, MuscleGroupActivity::class.java))
            }
            R.id.tab_profile -> {
                startActivity(Intent(this, ProfileActivity::class.java))
            }
            R.id.tab_history -> {
                startActivity(Intent(this, HomeActivity::class.java))
            }
            R.id.tab_plans -> {
                startActivity(Intent(this, PlanCateActivity::class.java))
            }
            R.id.tab_plus -> {
                MaterialDialog(this).show {
                    listItems(res = R.array.home_add_actions) { dialog, index, text ->
                        when (index) {
                            0 -> {
                                val intent = Intent(this@NewHomeActivity, SomeDayActivity::class.java)
                                intent.putExtra("date", CalendarUtil.format_yyyyMMdd.format(Date()))
                                startActivity(intent)
                            }

                            1 -> {
                                val intent = Intent(this@NewHomeActivity, BodyStatActivity::class.java)
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The companion lists belong to the class rather than an instance, so they persist across
     * activity recreation within the process. They must be filled before onCreate runs for any
     * example to appear. Entries at the same index across the three lists describe one example:
     * its name, its summary text and its plan.
     */
    companion object {

        var exampleNames = ArrayList<String>()

        var exampleContents = ArrayList<String>()

        var examplePlans = ArrayList<Plan>()
    }
}
