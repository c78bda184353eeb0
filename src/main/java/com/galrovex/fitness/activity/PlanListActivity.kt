/*
 * Lists plans of one type passed in the intent; type 10 means user-defined plans, which are
 * reloaded from storage on every resume and support add, edit and delete. Other types take their
 * list from the "plans" extra, sorted by PlanWeightSortComparator. Clicking a system plan opens a
 * web page for subType 10, the T25 screen for T25 plans, and otherwise goes through a rewarded-ad
 * unlock. That unlock is remembered in SharedPref under the plan name. The last step of onCreate
 * assigns the banner view and requests the banner.
 */
package com.galrovex.fitness.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.galrovex.fitness.R
import com.galrovex.fitness.ad.AdManager
import com.galrovex.fitness.adapter.BaseAdapter
import com.galrovex.fitness.adapter.PlanCustomListAdapter
import com.galrovex.fitness.adapter.PlanListAdapter
import com.galrovex.fitness.model.Plan
import com.galrovex.fitness.model.PlanForBuilder
import com.galrovex.fitness.model.PlanWeightSortComparator
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.PlanCustomTask
import com.galrovex.fitness.task.PlanListTask
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.SharedPref
import com.tencent.stat.StatService
import java.util.Collections
import java.util.Properties

/**
 * 具体发计划列表页。分系统和自定义及特殊计划
 */
class PlanListActivity : BaseActivity() {
    /**
     * Kept so that the rewarded-ad callback can refresh the system list once a plan is unlocked.
     */
    private var adapter: PlanListAdapter? = null
    /**
     * Receives data only through loadCustomList; handleCustomPlans leaves it empty.
     */
    private var customAdapter: PlanCustomListAdapter? = null
    private var plans = arrayListOf<Plan>()
    /**
     * The value 10 selects the custom branch in onCreate, the add menu and the reload in onResume.
     */
    private var planType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_list)
        setSupportActionBar(findViewById(R.id.toolbar))

        findViewById<Toolbar>(R.id.toolbar).title = intent.getStringExtra("title")

        planType = intent.getIntExtra("type", 0)

        findViewById<RecyclerView>(R.id.plan_list).layoutManager = LinearLayoutManager(this)

        if (planType != 10) {
            handleSystemPlans()
        } else {
            handleCustomPlans()
        }

        bannerView = findViewById(R.id.plan_list_banner)
        requestBanner()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume makes plans added or edited in PlanCustomActivity appear on
        // return, and it also gives the custom list its first data.
        if (planType == 10) {
            loadCustomList()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Only the custom list inflates the add action that onOptionsItemSelected handles.
        if (planType == 10) {
            menuInflater.inflate(R.menu.plan_actions, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.plan_action_add -> {
                startActivity(Intent(this, PlanCustomActivity::class.java))
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * 处理系统计划等正常列表
     */
    private fun handleSystemPlans() {
        // The intent list replaces the field and is sorted in place before being handed to the
        // adapter.
        plans = intent.getParcelableArrayListExtra("plans")
        Collections.sort(plans, PlanWeightSortComparator())

        val adapter = PlanListAdapter(this)
        findViewById<RecyclerView>(R.id.plan_list).adapter = adapter
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<Plan> {
            override fun onItemClick(m: Plan) {
                // A subType 10 entry is a link whose exercises field carries the URL to load.
                if (m.subType == 10) {
                    val intent = Intent(this@PlanListActivity, WebViewActivity::class.java)
                    intent.putExtra("title", m.name)
                    intent.putExtra("url", m.exercises)
                    startActivity(intent)
                } else if (m.isT25) {
                    val intent = Intent(this@PlanListActivity, PlanT25Activity::class.java)
                    intent.putExtra("plans", m)
                    startActivity(intent)
                } else {
                    showAdOrToPlanDetail(m)
                }
            }
        })
        this.adapter = adapter
        this.adapter?.setData(plans)
    }


    private fun showAdOrToPlanDetail(p: Plan) {
        // A true flag under the plan name marks the plan as already unlocked, so the ad step is
        // skipped.
        if (SharedPref.getBoolean(applicationContext, p.name!!, false)) {
            if (p.isAbAttack) {
                playAbAttack10(p)
            } else {
                toPlanDetail(p)
            }
            return
        }

        // With an ad ready, the user is asked first, and cancelling leaves the plan locked and
        // stays here; with none ready, an ad load starts and the plan opens without being marked
        // unlocked.
        if (AdManager.isRewardedAdLoaded()) {
            AlertDialog.Builder(this).setMessage(ResourceUtil.getString(this, "watch_video_to_unlock_plan"))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            showAd(p)
                        }

                    }).show()
        } else {
            AdManager.loadRewardedAd()
            if (p.isAbAttack) {
                playAbAttack10(p)
            } else {
                toPlanDetail(p)
            }
        }
    }

    private fun showAd(p: Plan) {
        AdManager.showRewardedAd(this, object : AdManager.OnRewardedAdCallback {
            // Only an earned reward stores the unlock flag and opens the plan; closing early does
            // nothing.
            override fun onRewardedAdClosed(hasReward: Boolean) {
                if (hasReward) {
                    SharedPref.setBoolean(applicationContext, p.name!!, true)
                    if (p.isAbAttack) {
                        playAbAttack10(p)
                    } else {
                        toPlanDetail(p)
                    }
                    // Rebinds every row after the flag is stored.
                    adapter?.notifyDataSetChanged()
                }
            }

            override fun onRewardedAdFailedToShow() {}
        })
    }

    private fun toPlanDetail(p: Plan) {
        val properties = Properties()
        properties.setProperty("name", p.name)
        // Logs the "plan_detail" event with the plan name before opening the detail screen with
        // the plan under "plan".
        StatService.trackCustomKVEvent(this, "plan_detail", properties)

        val intent = Intent(this, PlanDetailActivity::class.java)
        intent.putExtra("plan", p)
        startActivity(intent)
    }

    private fun playAbAttack10(p: Plan) {
        val properties = Properties()
        properties.setProperty("name", p.name)
        // Logs the same event name as toPlanDetail, but then plays the video URL in PlayerActivity
        // instead of opening details.
        StatService.trackCustomKVEvent(this, "plan_detail", properties)

        val intent = Intent(this, PlayerActivity::class.java)
        intent.data = Uri.parse(p.abAttack10VideoUrl())
        startActivity(intent)
    }

    /**
     * 处理自定义计划
     */
    private fun handleCustomPlans() {
        val adapter = PlanCustomListAdapter(this)
        findViewById<RecyclerView>(R.id.plan_list).adapter = adapter
        // A tap opens details directly, with no ad gate; a long press offers edit and delete.
        adapter.setOnItemViewClickListener(object : PlanCustomListAdapter.OnItemViewClickListener {
            override fun onItemViewLongClick(p: Plan) {
                handleLongPress(p)
            }

            override fun onItemViewClick(p: Plan) {
                toPlanDetail(p)
            }
        })
        customAdapter = adapter

        findViewById<RecyclerView>(R.id.plan_list).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    private fun loadCustomList() {
        val task = PlanListTask(this)
        // A null result is ignored and the previous list stays; otherwise the result is copied
        // into plans and shown.
        task.taskCallback = object : DataAsyncTask.Callback<List<Plan>?> {
            override fun onDataTaskResult(t: List<Plan>?) {
                t?.let {
                    plans = ArrayList(it)
                    customAdapter?.setData(plans)
                }
            }

            override fun onDataTaskStart() {

            }

            override fun onDataTaskCancelled() {

            }

        }
        // The "custom" action asks PlanListTask for the user-defined plans.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "custom")
    }

    private fun handleLongPress(p: Plan) {
        val dialog = MaterialDialog(this)
        // Index 0 edits and index 1 deletes, following the order of R.array.custom_plan_actions.
        dialog.listItems(res = R.array.custom_plan_actions, selection = { _, i, _ ->
            when (i) {
                0 -> {
                    toEdit(p)
                }
                1 -> {
                    // Deletion waits for a second confirmation; cancelling does nothing.
                    AlertDialog.Builder(this).setTitle(R.string.sure_to_delete)
                            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    deleteCustomPlan(p)
                                }

                            })
                            .setNegativeButton(android.R.string.cancel, null).show()
                }
            }
        })
        dialog.show()
    }

    private fun toEdit(p: Plan) {
        val intent = Intent(this, PlanCustomActivity::class.java)
        // The existing plan is passed under "plans", while the add action starts
        // PlanCustomActivity with no plan.
        intent.putExtra("plans", p)
        startActivity(intent)
    }

    private fun deleteCustomPlan(p: Plan) {
        // Only the id is filled in for the delete action; the other fields stay empty strings.
        val planForBuilder = PlanForBuilder("", "", "", "")
        planForBuilder.id = p.id.toString()

        val task = PlanCustomTask(this, planForBuilder)
        task.taskCallback = object : DataAsyncTask.Callback<Boolean> {
            override fun onDataTaskResult(t: Boolean?) {
                // Reloads the list whatever the result, including false or null.
                loadCustomList()
            }

            override fun onDataTaskStart() {

            }

            override fun onDataTaskCancelled() {

            }

        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "delete")
    }
}
