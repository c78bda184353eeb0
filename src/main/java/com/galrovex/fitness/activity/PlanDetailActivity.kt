/*
 * Shows the contents of the plan passed in the "plan" extra as one list, and finishes at once if
 * there is none. Plans of type 5 list the newline-separated lines of their exercises text, and
 * tapping one looks up a "QT" row on Bmob by name and opens PlayerActivity with its url. Other
 * plans use PlanDetailAdapter, which a PlanDetailTask fills on the thread pool, with sticky group
 * headers when period is above 1; taps open ExerciseDetailActivity or PlanDoingActivity. Type 10
 * plans are loaded in onResume instead of onCreate, and they get their title and an edit menu from
 * the reloaded copy.
 */
package com.galrovex.fitness.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bmob.v3.BmobQuery
import cn.bmob.v3.exception.BmobException
import cn.bmob.v3.listener.QueryListener

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.gavin.com.library.StickyDecoration
import com.gavin.com.library.listener.GroupListener
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.BaseAdapter
import com.galrovex.fitness.adapter.PlanDetailAdapter
import com.galrovex.fitness.adapter.PlanDetailQiuTuAdapter
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.Plan
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.PlanDetailTask
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.TaskUtil
import com.galrovex.fitness.view.LoadingDialog

import org.json.JSONArray

class PlanDetailActivity : BaseActivity() {

    /**
     * Comes from the intent; for type 10 it is replaced on each resume by the copy TaskUtil loads
     * by id, and prepareData then reads the new one.
     */
    private var plan: Plan? = null
    private var adapter: PlanDetailAdapter? = null
    /**
     * Holds the most recently started load, so that onDestroy can cancel it.
     */
    private var task: PlanDetailTask? = null
    /**
     * Shown while the Bmob lookup in play runs and dismissed in its callback.
     */
    private var indicator: LoadingDialog? = null
    private var adapterQT: PlanDetailQiuTuAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_detail)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        this.setSupportActionBar(toolbar)

        indicator = LoadingDialog(this)
        plan = intent.getParcelableExtra("plan")
        // A missing "plan" extra makes the elvis branch call finish(); the early return below
        // leaves onCreate without reaching it.
        plan?.let {
            // Type 10 titles are set in onResume from the reloaded plan instead.
            if (it.type != 10) {
                ResourceUtil.setTitle(toolbar, it.name)
            }
            val detail = findViewById<RecyclerView>(R.id.plan_detail)
            detail.layoutManager = LinearLayoutManager(this)

            // Type 5 plans use the QiuTu adapter only, so adapter stays null and prepareData is
            // never called for them.
            if (it.type == 5) {
                prepareQiuTuData()
                return
            }

            val detailAdapter = PlanDetailAdapter(this, it)
            findViewById<RecyclerView>(R.id.plan_detail).adapter = detailAdapter
            detailAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<Exercise> {
                override fun onItemClick(m: Exercise) {
                    val intent = Intent(this@PlanDetailActivity, ExerciseDetailActivity::class.java)
                    intent.putExtra("exercise", m)
                    startActivity(intent)
                }
            })
            detailAdapter.setOnStartClickListener(object : PlanDetailAdapter.OnStartClickListener {
                override fun onStartClickListener() {
                    // With one period the plan starts at once; otherwise the user picks a period
                    // and its list position goes out as "index", e.g. headers "a\nb" gives two
                    // rows, and picking the second passes 1.
                    if (detailAdapter.plan.period == 1) {
                        val intent = Intent(this@PlanDetailActivity, PlanDoingActivity::class.java)
                        intent.putExtra("plans", detailAdapter.plan)
                        startActivity(intent)
                    } else {
                        val headers = detailAdapter.plan.headers
                        val keys = headers!!.split("\n")
                        val items = ArrayList<String>()
                        for (key in keys) {
                            // Each key must name a string resource, because getIdentifier returns
                            // 0 for an unknown name and getString(0) throws
                            // Resources.NotFoundException.
                            val label = this@PlanDetailActivity.getString(
                                resources.getIdentifier(
                                    key,
                                    "string",
                                    packageName
                                )
                            )
                            items.add(label)
                        }

                        val dialog = MaterialDialog(this@PlanDetailActivity)
                        dialog.listItems(null, items, null, true) { _, index, _ ->
                            val intent =
                                Intent(this@PlanDetailActivity, PlanDoingActivity::class.java)
                            intent.putExtra("plans", detailAdapter.plan)
                            intent.putExtra("index", index)
                            startActivity(intent)
                        }
                        dialog.show()
                    }
                }
            })
            // Kept in the field so that getGroupName and the task callback in prepareData can
            // reach the rows.
            adapter = detailAdapter

            // Custom plans load their rows in onResume, which also runs after this first onCreate.
            if (it.type != 10) {
                prepareData()
            }
        } ?: finish()
    }

    override fun onResume() {
        super.onResume()
        plan?.run {
            // custom plans are reloaded so that edits are shown
            if (type == 10) {
                // Inside run, type and id come from the plan held before this reload, while the
                // assignment updates the field that prepareData reads.
                val newPlan = TaskUtil.loadCustomPlanById(id.toString(), this@PlanDetailActivity)
                plan = newPlan
                val toolbar = findViewById<Toolbar>(R.id.toolbar)
                toolbar.title = newPlan!!.name
                prepareData()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        plan?.run {
            // Only custom plans get the edit action, since only their rows can be changed here.
            if (type == 10) {
                menuInflater.inflate(R.menu.plan_detail_actions, menu)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.plan_custom_edit -> {
                val intent = Intent(this, PlanCustomActivity::class.java)
                intent.putExtra("plans", plan!!)
                val from = getIntent().getStringExtra("from")
                // The "from" extra is passed on only when this screen received a non-empty one.
                if (!from.isNullOrEmpty()) {
                    intent.putExtra("from", from)
                }
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The argument true also interrupts the task if it is already running, so its result does
        // not reach a destroyed screen.
        task?.cancel(true)
    }

    private fun prepareQiuTuData() {
        val detail = findViewById<RecyclerView>(R.id.plan_detail)
        detail.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        val list = ArrayList<String>()
        val qiuTuPlan = plan!!
        // Each line becomes one row; an empty exercises string still gives one row holding an
        // empty name.
        val lines = qiuTuPlan.exercises!!.split("\n")
        for (line in lines) {
            list.add(line)
        }
        val adapter = PlanDetailQiuTuAdapter(this)
        findViewById<RecyclerView>(R.id.plan_detail).adapter = adapter
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<String> {
            override fun onItemClick(m: String) {
                play(m)
            }
        })
        adapterQT = adapter
        // The header image is set before setData, so the first bind of the list already sees it.
        adapterQT!!.headerImage = qiuTuPlan.image
        adapterQT!!.setData(list)
    }

    private fun prepareData() {
        val color = resources.getColor(R.color.colorLightLightGrey)

        val detail = findViewById<RecyclerView>(R.id.plan_detail)
        // Multi-period plans group rows under sticky headers named by each exercise's headers
        // resource. One-period plans get plain dividers. A reload replaces the earlier one.
        while (detail.itemDecorationCount > 0) detail.removeItemDecorationAt(0)
        if (plan!!.period > 1) {
            val decoration = StickyDecoration.Builder
                .init(object : GroupListener {
                    // Turns the row's headers key into its string resource text, and returns null
                    // when no resource has that name.
                    override fun getGroupName(position: Int): String? {
                        val key = adapter?.getItem(position)?.headers
                        val name =
                            resources.getIdentifier(key, "string", packageName)
                        return if (name > 0) this@PlanDetailActivity.getString(name) else null
                    }
                })
                .setGroupBackground(color)
                .setGroupHeight(DimenUtil.dip2px(applicationContext, 44f))
                .setGroupTextColor(Color.BLACK)
                .setGroupTextSize(DimenUtil.sp2px(applicationContext, 16f))
                .setDivideColor(Color.LTGRAY)
                .setDivideHeight(DimenUtil.dip2px(applicationContext, 1f))
                .setTextSideMargin(
                    DimenUtil.dip2px(
                        applicationContext,
                        15f
                    )
                )
                .setHeaderCount(1)
                .build()

            detail.addItemDecoration(decoration)
        } else {
            detail.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        }

        // Each call starts a new task, and its result replaces the adapter's rows.
        val task = PlanDetailTask(this, plan!!)
        task.setTaskCallback(object : DataAsyncTask.Callback<List<Exercise>> {
            // The result is passed on as it is, even when it is null.
            override fun onDataTaskResult(t: List<Exercise>?) {
                adapter?.setData(t)
            }

            override fun onDataTaskStart() {}

            override fun onDataTaskCancelled() {}
        })
        // The thread pool lets this load run next to other AsyncTasks instead of queueing on the
        // default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        this.task = task
    }

    private fun play(name: String) {
        indicator?.show()

        // Finds rows in the "QT" table whose name matches the tapped line.
        val query = BmobQuery<Any>("QT")
        query.addWhereEqualTo("name", name)
        query.findObjectsByTable(object : QueryListener<JSONArray>() {
            override fun done(array: JSONArray?, e: BmobException?) {
                // Dismissed before the result is checked, so the dialog also closes when the query
                // fails.
                indicator?.dismiss()

                // A null array opens nothing. When several rows match, the url of the last
                // non-null object is used; if none has one, the player still starts with the empty
                // url.
                array?.let {
                    var url = ""
                    val length = array.length()
                    for (i in 0 until length) {
                        val obj = array.optJSONObject(i)
                        if (obj != null) {
                            url = obj.optString("url")
                        }
                    }
                    val intent = Intent(this@PlanDetailActivity, PlayerActivity::class.java)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
            }
        })
    }
}
