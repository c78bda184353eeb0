/*
 * Shows workout statistics for one muscle group at a time and lets the user switch groups from a
 * toolbar menu action. The position `groupIdx` selects an entry in both `groups` and
 * `groupLabels`. Every change of group goes through `loadData`. `loadData` computes the statistics
 * on a background thread, then builds a new adapter on the UI thread. A loading dialog stays
 * visible while the work runs.
 */
package com.galrovex.fitness.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.GroupReportAdapter
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.StatModel
import com.galrovex.fitness.utils.StatUtil
import com.galrovex.fitness.view.LoadingDialog
import kotlinx.android.synthetic.main.activity_group_report.*

class GroupReportActivity : BaseActivity() {

    var adapter: GroupReportAdapter? = null
    lateinit var indicator: LoadingDialog
    private lateinit var toolBar: Toolbar
    private lateinit var groupLabels: List<String>
    // Indexes both `groups` and `groupLabels`, so the two lists must keep the same order.
    var groupIdx = 0
    var list = listOf<StatModel>()

    // These English names are passed to StatUtil as group keys. Lowercased, they also serve as
    // resource names for the toolbar title, and the unchanged name is the fallback text.
    var groups = listOf(
        "Chest",
        "Back",
        "Shoulders",
        "Legs",
        "Arms",
        "Abdominals",
        "Cardio"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_report)
        setSupportActionBar(toolbar)

        toolBar = toolbar
        toolBar.title = ResourceUtil.getString(this, groups[groupIdx].toLowerCase(), groups[groupIdx])
        // Localized labels shown in the picker dialog. A picked index is applied to `groups`, so
        // these entries follow the order of `groups`.
        groupLabels = listOf(
            ResourceUtil.getString(this, "chest", "Chest")!!,
            ResourceUtil.getString(this, "back", "Back")!!,
            ResourceUtil.getString(this, "shoulders", "Shoulders")!!,
            ResourceUtil.getString(this, "legs", "Legs")!!,
            ResourceUtil.getString(this, "arms", "Arms")!!,
            ResourceUtil.getString(this, "abdominals", "Abdominals")!!,
            ResourceUtil.getString(this, "cardio", "Cardio")!!
        )

        indicator = LoadingDialog(this)
        requestBanner()

        val rv = findViewById<RecyclerView>(R.id.group_report_list)
        // Only the layout manager is set here; `loadData` attaches the adapter once data is ready.
        rv.layoutManager = LinearLayoutManager(this)

        loadData()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.group_report_actions, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // The `change_group` item inflated from `group_report_actions` opens the picker; any other
    // item falls through to the base class.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.change_group -> {
                showGroupsSelectionDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showGroupsSelectionDialog() {
        MaterialDialog(this).show {
            // The current group is preselected. A choice updates `groupIdx`, retitles the toolbar
            // and reloads.
            listItemsSingleChoice(
                items = groupLabels,
                initialSelection = groupIdx
            ) { _, index, _ ->
                groupIdx = index
                toolBar.title = ResourceUtil.getString(this@GroupReportActivity, groups[groupIdx].toLowerCase(), groups[groupIdx])
                loadData()
            }
        }
    }

    // Each call starts its own thread. It passes the strings "19700101" and "20991231" as range
    // bounds, then on the UI thread replaces any previous adapter with a new one holding the
    // result, and dismisses the indicator shown at the start.
    private fun loadData() {
        indicator.show()

        Thread(Runnable {
            list = StatUtil.statOf(groups[groupIdx], listOf("19700101", "20991231"), this)

            runOnUiThread {
                val adapter = GroupReportAdapter(this, groups[groupIdx], 0)
                val rv = findViewById<RecyclerView>(R.id.group_report_list)
                rv.adapter = adapter
                adapter.setData(list)
                this.adapter = adapter
                indicator.dismiss()
            }
        }).start()
    }
}
