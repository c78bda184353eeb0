/*
 * Shows the history of one body measurement, chosen by the "index" extra, as a month-grouped list
 * where records can be added through a dialog or deleted by tapping them. onCreate maps the index
 * to a type key and title, wires up the adapter and starts loadData. Each load runs BodyStatTask
 * on the thread pool. On a non-null result it rebuilds the sticky month header decoration from
 * that list and its monthly differences, then hands the list to the adapter. Adds and deletes run
 * their own tasks, set isDataChanged and reload, and the back key returns that flag as the
 * activity result.
 */
package com.galrovex.fitness.activity

import android.os.AsyncTask
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gavin.com.library.PowerfulStickyDecoration
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.BaseAdapter
import com.galrovex.fitness.adapter.BodyStatListAdapter
import com.galrovex.fitness.model.BodyStat
import com.galrovex.fitness.task.BodyStatAddTask
import com.galrovex.fitness.task.BodyStatDeleteTask
import com.galrovex.fitness.task.BodyStatTask
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.utils.BodyStatUtil
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.view.BodyStatDialog
import com.galrovex.fitness.view.LoadingDialog
import com.tencent.stat.StatService
import java.text.SimpleDateFormat

class BodyStatListActivity : BaseActivity() {

    private var list: List<BodyStat>? = null
    private var adapter: BodyStatListAdapter? = null
    private lateinit var type: String//当前类型
    private var typeTitle = ""//当前类型名称
    private var typeIndex: Int? = null
    // Result code returned on back: 0 unchanged, 1 after a record was added or deleted
    private var isDataChanged = 0
    private var inputDialog: BodyStatDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_body_stat_list)
        // A missing extra defaults to 0 (weight), and any index outside 0 to 11 falls through to
        // height; type must be assigned here before any task uses it.
        typeIndex = intent.getIntExtra("index", 0)
        when (typeIndex) {
            0 -> {
                type = "weight"
                typeTitle = resources.getString(R.string.weight)
            }
            1 -> {
                type = "fat"
                typeTitle = resources.getString(R.string.fat)
            }
            2 -> {
                type = "bmi"
                typeTitle = resources.getString(R.string.bmi)
            }
            3 -> {
                type = "chest"
                typeTitle = resources.getString(R.string.chest)
            }
            4 -> {
                type = "waist"
                typeTitle = resources.getString(R.string.waist)
            }
            5 -> {
                type = "hips"
                typeTitle = resources.getString(R.string.hips)
            }
            6 -> {
                type = "biceps_left"
                typeTitle = resources.getString(R.string.biceps_left)
            }
            7 -> {
                type = "biceps_right"
                typeTitle = resources.getString(R.string.biceps_right)
            }
            8 -> {
                type = "thighs_left"
                typeTitle = resources.getString(R.string.thighs_left)
            }
            9 -> {
                type = "thighs_right"
                typeTitle = resources.getString(R.string.thighs_right)
            }
            10 -> {
                type = "calves_left"
                typeTitle = resources.getString(R.string.calves_left)
            }
            11 -> {
                type = "calves_right"
                typeTitle = resources.getString(R.string.calves_right)
            }
            else -> {
                type = "height"
                typeTitle = resources.getString(R.string.height)
            }
        }

        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        toolBar.title = typeTitle
        setSupportActionBar(findViewById(R.id.toolbar))

        // This local shadows the field of the same name and is stored into it below, so loadData's
        // callback can reach it later.
        val adapter = BodyStatListAdapter(this, typeIndex!!)
        findViewById<RecyclerView>(R.id.body_stat_list).adapter = adapter
        // Tapping a row asks for confirmation before deleting it, so a single tap never removes a
        // record directly.
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<BodyStat> {
            override fun onItemClick(m: BodyStat) {
                AlertDialog.Builder(this@BodyStatListActivity)
                        .setTitle(R.string.sure_to_delete)
                        .setPositiveButton(android.R.string.ok) { _, _ -> deleteRecord(m) }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
            }
        })
        this.adapter = adapter
        findViewById<RecyclerView>(R.id.body_stat_list).layoutManager = LinearLayoutManager(this)
        loadData()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.body_stat_list_actions, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.body_stat_list_add) {
            // The dialog is built once and reused; setBodyPart is called on every open so it
            // always shows the current type and title.
            if (this.inputDialog == null) {
                val dialog = BodyStatDialog(this)
                dialog.setOnConfirmListener(object : BodyStatDialog.OnConfirmListener {
                    override fun onConfirm(value: String, date: String) {
                        // The dialog's date text is parsed with this pattern into epoch
                        // milliseconds and passed on as a decimal string; text that does not match
                        // makes parse throw.
                        val time = SimpleDateFormat("yyyy-M-dd HH:m:s").parse(date).time
                        addRecord(value, time.toString())
                    }

                })
                this.inputDialog = dialog
            }

            (this.inputDialog)!!.setBodyPart(type, typeTitle)
            (this.inputDialog)!!.show()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The caller learns whether a record was added or deleted during this visit.
            setResult(isDataChanged)
            finish()
            true
        } else super.onKeyDown(keyCode, event)
    }

    private fun loadData() {
        val indicator = LoadingDialog(this)
        indicator.show()
        val task = BodyStatTask(this)
        task.setTaskCallback(object : DataAsyncTask.Callback<List<BodyStat>> {
            override fun onDataTaskCancelled() {}

            // The indicator is dismissed even when the result is null, and a null result keeps the
            // previous list and header decoration.
            override fun onDataTaskResult(t: List<BodyStat>?) {
                indicator.dismiss()
                if (t != null) {
                    list = t
                    // Differences are computed over the whole loaded list for the current index
                    // and are later looked up per month by the header listener.
                    val monthlyDiff = BodyStatUtil.calMonthlyDiff(list!!, typeIndex!!)
                    // Each reload adds a new sticky header decoration, so the old one at index 0
                    // is removed first to keep headers from stacking.
                    if (findViewById<RecyclerView>(R.id.body_stat_list).itemDecorationCount > 0) {
                        findViewById<RecyclerView>(R.id.body_stat_list).removeItemDecorationAt(0)
                    }
                    val pinnedHeaderDecoration = PowerfulStickyDecoration.Builder
                            .init(BodyStatListHeaderListener(this@BodyStatListActivity, t, monthlyDiff))
                            .setDivideHeight(DimenUtil.dip2px(this@BodyStatListActivity, 0.5f))
                            .build()
                    findViewById<RecyclerView>(R.id.body_stat_list).addItemDecoration(pinnedHeaderDecoration)
                    adapter?.setData(list)
                }
            }

            override fun onDataTaskStart() {}
        })
        // The type key is the task's only argument.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type)
    }

    /**
     * Deletion is keyed by the record's id; the returned list is ignored and the whole list is
     * reloaded so headers and monthly differences are recomputed.
     */
    internal fun deleteRecord(log: BodyStat) {
        val task = BodyStatDeleteTask(this, type)
        task.setTaskCallback(object : DataAsyncTask.Callback<List<BodyStat>> {
            override fun onDataTaskCancelled() {}

            override fun onDataTaskResult(t: List<BodyStat>?) {
                // The flag is set on every result callback, whatever the task returns.
                isDataChanged = 1
                loadData()
            }

            override fun onDataTaskStart() {}
        })
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, log.id)
    }

    private fun addRecord(value: String, date: String) {
        // An analytics event is sent before the add task starts, even if the add later fails.
        StatService.trackCustomKVEvent(this@BodyStatListActivity, "body_add", null)

        val task = BodyStatAddTask(this, type,
                value, date,
                BodyStat.getUnit(type))
        task.setTaskCallback(object : DataAsyncTask.Callback<List<BodyStat>> {
            override fun onDataTaskCancelled() {}

            override fun onDataTaskResult(t: List<BodyStat>?) {
                isDataChanged = 1
                loadData()
            }

            override fun onDataTaskStart() {}
        })
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
