/*
 * Searches every exercise by name. onCreate starts an ExerciseListTask on the thread pool with the
 * arguments shown. When the task returns, onDataTaskResult keeps the full list and builds the
 * RecyclerView and adapter. Each query change or submit filters that stored list through search
 * and replaces the adapter data, using an empty list when nothing matches or applies. Tapping a
 * result opens the log-entry screen when the activity was launched with from equal to add_log, and
 * the exercise detail screen otherwise, forwarding the date in both cases.
 */
package com.galrovex.fitness.activity

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.BaseAdapter
import com.galrovex.fitness.adapter.ExerciseAdapter
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.ExerciseListTask
import com.tencent.stat.StatService

class ExerciseSearchActivity: BaseActivity(), SearchView.OnCloseListener, SearchView.OnQueryTextListener, DataAsyncTask.Callback<List<Exercise>> {

    /**
     * Kept so that onDestroy can cancel the load if the screen closes before the task finishes.
     */
    private var taskLoadAll: ExerciseListTask? = null
    /**
     * The full, unfiltered load result. It stays null until the task delivers, and while it is
     * null search returns null.
     */
    private var exerciseAll: MutableList<Exercise>? = null
    private var searchView: SearchView? = null
    private var from: String? = null
    private var dateStr: String? = null
    /**
     * Null until onDataTaskResult runs, so a query typed before the load finishes changes nothing
     * on screen.
     */
    private var adapter: ExerciseAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_search)
        setSupportActionBar(findViewById(R.id.toolbar))
        from = intent.getStringExtra("from")
        dateStr = intent.getStringExtra("date")

        taskLoadAll = ExerciseListTask(this)
        taskLoadAll?.setTaskCallback(this)
        // The thread-pool executor runs this task in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        taskLoadAll?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "2", "All")

        StatService.trackCustomKVEvent(this, "exercise_search", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        taskLoadAll?.cancel(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.exercise_list_actions, menu)
        val item = menu?.findItem(R.id.menu_search)
        searchView = item?.actionView as SearchView?

        searchView?.apply {
            setOnCloseListener(this@ExerciseSearchActivity)
            setOnQueryTextListener(this@ExerciseSearchActivity)
            // Expands and focuses the search field as soon as the menu is built, so the user can
            // type straight away.
            isFocusable = true
            isIconified = false
            requestFocusFromTouch()
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onClose(): Boolean {
        return false
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // A null query skips search and passes null, which updateAdapter turns into an empty list.
        // An empty query reaches the same result through search.
        updateAdapter(query?.let { search(it) })
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        updateAdapter(newText?.let { search(it) })
        return false
    }

    override fun onDataTaskStart() {

    }

    override fun onDataTaskResult(data: List<Exercise>?) {
        // The result is copied into a mutable list. A null result leaves exerciseAll null, so
        // every later search returns null and the list stays empty.
        exerciseAll = data?.toMutableList()
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.exercise_search_recyclerView).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.exercise_search_recyclerView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        val adapter = ExerciseAdapter(this)
        findViewById<RecyclerView>(R.id.exercise_search_recyclerView).adapter = adapter
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<Exercise> {
            override fun onItemClick(data: Exercise) {
                // The chosen screen depends only on the from extra; the tapped exercise and the
                // date string travel with the intent.
                val intent = Intent(this@ExerciseSearchActivity, if ("add_log" == from) ExerciseLogAddActivity::class.java else ExerciseDetailActivity::class.java)
                intent.putExtra("exercise", data)
                intent.putExtra("date", dateStr)
                startActivity(intent)
            }
        })
        this.adapter = adapter
    }

    override fun onDataTaskCancelled() {

    }

    /**
     * Case-insensitive match. Built-in exercises whose name has no string resource are skipped.
     * actionType 0 matches the localised text, other types match the raw name. Example: "SQ"
     * becomes "sq", which matches "squat".
     */
    private fun search(keyword:String):MutableList<Exercise>? {
        // An empty keyword, or a list that has not loaded yet, gives null rather than an empty
        // list; updateAdapter treats both the same.
        return if (keyword.isEmpty() || exerciseAll == null) null
        else {
            val keywordLower = keyword.toLowerCase()
            mutableListOf<Exercise>().apply {
                exerciseAll?.forEach {
                    // getIdentifier returns 0 when no string resource uses the exercise name as
                    // its key.
                    val nameResId = resources.getIdentifier(it.name, "string", packageName)
                    if (nameResId > 0 || it.actionType != 0) {
                        val nameStr = if (it.actionType == 0) getString(nameResId).toLowerCase() else it.name!!.toLowerCase()
                        if (nameStr.contains(keywordLower)) add(it)
                    }
                }
            }

        }
    }

    private fun updateAdapter(data:MutableList<Exercise>?) {
        // Does nothing while adapter is null. Once the adapter exists, null input clears the shown
        // list.
        adapter?.setData(data ?: mutableListOf())
    }


}
