/*
 * Lists notes in a RecyclerView whose adapter is created once in onCreate and whose data is
 * reloaded on every onResume through MomentsListTask running on the thread pool. Because of this,
 * notes written in ExerciseLogNoteActivity show up when the user returns to the list. Both the add
 * action and a tap on an item open ExerciseLogNoteActivity with a "date" extra: today's date for
 * add, and the note's own date for a tap.
 */
package com.galrovex.fitness.activity

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.BaseAdapter
import com.galrovex.fitness.adapter.MomentsAdapter
import com.galrovex.fitness.model.Note
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.MomentsListTask
import com.galrovex.fitness.utils.CalendarUtil
import java.util.Date

class MomentsActivity : BaseActivity() {

    /**
     * The adapter is nullable because it is only assigned in initUI, and the task callback reaches
     * it through a safe call.
     */
    private var adapter: MomentsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_moments)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        initUI()

    }

    override fun onResume() {
        super.onResume()

        // The query runs on each resume, not just once, so the list picks up changes made on other
        // screens.
        run {
            val task = MomentsListTask(this)
            task.setTaskCallback(object : DataAsyncTask.Callback<List<Note>> {
                override fun onDataTaskStart() {}

                override fun onDataTaskResult(dataList: List<Note>?) {
                    // A null result leaves the list as it is instead of clearing it.
                    dataList?.let {
                        adapter?.setData(dataList)
                    }
                }

                override fun onDataTaskCancelled() {}
            })
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "query_all")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.moment_list_actions, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.add_moment -> {
                val intent = Intent(this, ExerciseLogNoteActivity::class.java)
                // A new note defaults to today, formatted with the same yyyyMMdd formatter used
                // elsewhere through CalendarUtil.
                intent.putExtra("date", CalendarUtil.format_yyyyMMdd.format(Date()))
                this.startActivity(intent)
                true
            }
            else ->
                super.onOptionsItemSelected(item)
        }
    }

    private fun initUI() {
        findViewById<RecyclerView>(R.id.moments_list).layoutManager = LinearLayoutManager(this)
        val momentsAdapter = MomentsAdapter(this, this)
        findViewById<RecyclerView>(R.id.moments_list).adapter = momentsAdapter
        momentsAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<Note> {
            override fun onItemClick(m: Note) {
                var intent = Intent(this@MomentsActivity, ExerciseLogNoteActivity::class.java)
                intent.putExtra("date", m.date)
                startActivity(intent)
            }
        })
        // initUI runs in onCreate, before any onResume, so the field is set by the time the first
        // task result arrives.
        adapter = momentsAdapter
    }
}
