/*
 * Shows the list of workout plan categories and opens the plans of a tapped category. Each time
 * the screen resumes it loads all plans on a background task, sorts them, and rebuilds the
 * category list from the result. A custom category of type 10 is listed first, and only when at
 * least one loaded plan has that type. The fixed types 0 to 5 follow it. A category tap filters
 * the cached plans by type and starts PlanListActivity, while the toolbar add action opens
 * PlanCustomActivity to build a new plan.
 */
package com.galrovex.fitness.activity

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.BaseAdapter
import com.galrovex.fitness.adapter.PlanCateAdapter
import com.galrovex.fitness.model.Plan
import com.galrovex.fitness.model.PlanCategory
import com.galrovex.fitness.model.PlanTypeSortComparator
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.PlanListTask
import com.galrovex.fitness.utils.ResourceUtil
import com.tencent.stat.StatService
import java.util.ArrayList
import java.util.Collections

class PlanCateActivity: BaseActivity() {
    /**
     * Stays null until a load returns a non-null list; categories reach the adapter only in that
     * same callback, so a category click always finds this set.
     */
    private var plans: List<Plan>? = null
    /**
     * The same list instance is cleared and refilled on every load and handed to the adapter each
     * time.
     */
    private val categories = ArrayList<PlanCategory>()
    private var adapter: PlanCateAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_cate)

        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)

        initTableView()

        bannerView = findViewById<View>(R.id.plan_cate_banner) as AdView
        requestBanner()

        StatService.trackCustomKVEvent(this, "plan_cate", null)
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate means a plan saved or deleted in PlanCustomActivity
        // changes the categories when the user comes back.
        loadPlans()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.plan_actions, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Starts the builder with no "plans" extra, so PlanCustomActivity opens it as a new, empty
        // plan.
        if (id == R.id.plan_action_add) {
            val intent = Intent(this, PlanCustomActivity::class.java)
            startActivity(intent)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun initTableView() {
        findViewById<RecyclerView>(R.id.plan_cate_list)!!.layoutManager = LinearLayoutManager(this)
        val adapter = PlanCateAdapter(this)
        findViewById<RecyclerView>(R.id.plan_cate_list)!!.adapter = adapter
        adapter.setOnItemClickListener(object: BaseAdapter.OnItemClickListener<PlanCategory> {
            override fun onItemClick(m: PlanCategory) {
                // Keeps only the cached plans whose type equals the tapped category, e.g. loaded
                // types [0, 0, 1, 10] and a tap on type 0 pass two plans.
                val planList = ArrayList<Plan>()
                for (plan in plans!!) {
                    if (plan.type == m.type) {
                        planList.add(plan)
                    }
                }
                val intent = Intent(this@PlanCateActivity, PlanListActivity::class.java)
                intent.putExtra("type", m.type)
                // The list screen's title comes from ResourceUtil, looked up with the category's
                // identifier().
                intent.putExtra(
                    "title",
                    ResourceUtil.getString(this@PlanCateActivity, m.identifier(), "")
                )
                if (m.type != 10) {
                    // custom plan do not need to pass more plans
                    intent.putParcelableArrayListExtra("plans", ArrayList(planList))
                }
                startActivity(intent)
            }
        })
        this.adapter = adapter
    }

    private fun loadPlans() {
        val task = PlanListTask(this)
        task.setTaskCallback(object : DataAsyncTask.Callback<List<Plan>> {
            override fun onDataTaskStart() {}

            override fun onDataTaskResult(t: List<Plan>?) {
                if (t != null) {
                    plans = t
                    // plans and t are the same list, so this sorts t in place, and the loop below
                    // scans the sorted list.
                    Collections.sort(plans!!, PlanTypeSortComparator())
                    categories.clear()
                    // The break adds the custom category at most once, however many type-10 plans
                    // exist, and keeps it at the head of the list.
                    for (p in t) {
                        if (p.type == 10) {
                            categories.add(PlanCategory(10, "cate_custom_plan.webp"))
                            break
                        }
                    }
                    // These six categories are appended on every non-null result, even when no
                    // plan of their type was loaded.
                    categories.add(PlanCategory(0, "cate_hiit.webp"))
                    categories.add(PlanCategory(1, "cate_upper.webp"))
                    categories.add(PlanCategory(2, "cate_lower.webp"))
                    categories.add(PlanCategory(3, "cate_full.webp"))
                    categories.add(PlanCategory(4, "cate_abs.webp"))
                    categories.add(PlanCategory(5, "cate-qiutu.webp"))


                    adapter?.setData(categories)

                    // Hidden after the first result and never shown again, so later reloads on
                    // resume run without a spinner.
                    findViewById<ProgressBar>(R.id.plan_cate_ProgressBar).visibility = View.GONE
                    adapter?.setData(categories)

                }
            }

            override fun onDataTaskCancelled() {}
        })
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queueing on the serial default; "all" is the argument handed to PlanListTask.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "all")
    }
}
