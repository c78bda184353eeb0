/*
 * Lists exercise logs grouped into sticky month sections, opens SomeDayActivity for a tapped entry
 * and deletes all logs of a day after a long press and a confirmation. Every resume and every
 * finished delete calls prepareData. That method shows a loading dialog, runs ResultListTask on
 * the thread pool and, when the result arrives, replaces the list's single header decoration and
 * hands the sorted logs to the adapter. The adapter and the loading dialog are created in
 * onViewCreated, which must run before any load starts.
 */
package com.galrovex.fitness.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.gavin.com.library.PowerfulStickyDecoration
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.SomeDayActivity
import com.galrovex.fitness.adapter.BaseAdapter
import com.galrovex.fitness.adapter.ResultListAdapter
import com.galrovex.fitness.model.ExerciseLog
import com.galrovex.fitness.model.MainListLogModel
import com.galrovex.fitness.model.ResultData
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.ExerciseLogDeleteTask
import com.galrovex.fitness.task.ResultListTask
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.view.LoadingDialog

class ResultListFragment : BaseFragment() {

    companion object {
        fun instance(): ResultListFragment {
            return ResultListFragment()
        }
    }

    /**
     * Kept so the asynchronous result callback in prepareData can pass the loaded list to the same
     * adapter the RecyclerView shows.
     */
    private var adapter: ResultListAdapter? = null
    /**
     * Shown when a load starts and dismissed when its result arrives, including when the view is
     * already gone.
     */
    private var indicator: LoadingDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_result_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        indicator = LoadingDialog(context!!)
        requireView().findViewById<RecyclerView>(R.id.result_list).layoutManager = LinearLayoutManager(activity!!)
        val adapter = ResultListAdapter(context!!)
        requireView().findViewById<RecyclerView>(R.id.result_list).adapter = adapter

        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<MainListLogModel>{
            override fun onItemClick(m: MainListLogModel) {
                val intent = Intent(adapter.context, SomeDayActivity::class.java)
                intent.putExtra("date", m.date)
                adapter.context.startActivity(intent)
            }
        })

        adapter.setOnItemViewLongClickListener(object : ResultListAdapter.OnItemViewLongClickListener{
            override fun onItemLongClick(m: MainListLogModel) {
                MaterialDialog(activity!!).show {
                    // The menu has a single entry, so index 0 is the delete action.
                    listItems(items = arrayListOf(context.resources.getString(R.string.delete))
                    ){
                            _, index, _ ->
                        when (index) {
                            0 ->   {
                                // A second dialog asks for confirmation; only its OK button
                                // triggers the delete, and cancel simply closes it.
                                AlertDialog.Builder(activity!!).setTitle(R.string.sure_to_delete)
                                    .setPositiveButton(android.R.string.ok,object : DialogInterface.OnClickListener{
                                        override fun onClick(di: DialogInterface, i: Int) {
                                            deleteLogsByDate(m)
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel,null)
                                    .show()
                            }
                        }
                    }
                }
            }
        })
        // The listeners above use the local adapter, while the field is used by the load callback.
        this.adapter = adapter
    }


    override fun onResume() {
        super.onResume()
        prepareData()
    }

    private fun prepareData() {
        indicator!!.show()
        val task = ResultListTask(context!!)
        task.setTaskCallback(object : DataAsyncTask.Callback<ResultData> {
            override fun onDataTaskStart() {

            }

            override fun onDataTaskResult(t: ResultData?) {
                // A view destroyed before the load finished gets nothing but the loading dialog
                // closed.
                if (view == null) {
                    indicator!!.dismiss()
                    return
                }
                if (t != null) {
                    // Only this fragment adds a decoration, so removing index 0 stops the headers
                    // from stacking on each reload.
                    if (requireView().findViewById<RecyclerView>(R.id.result_list).itemDecorationCount > 0) {
                        requireView().findViewById<RecyclerView>(R.id.result_list).removeItemDecorationAt(0)
                    }
                    // Maps each section's yearMonth, taken from its first log, to that section's
                    // size as text: a section of 3 logs gives its yearMonth mapped to "3".
                    val hashMap=HashMap<String,String>()
                    if(t.sectionedLogList!=null){
                        for(logs in t.sectionedLogList!!){
                            val yearMonth=logs.first().yearMonth!!
                            hashMap.put(yearMonth,logs.size.toString())
                        }
                    }
                    // The headers and counts go to PowerGroupListener, which the sticky decoration
                    // uses for its section headers; the divider height is zero.
                    val decoration = PowerfulStickyDecoration.Builder.init(
                        PowerGroupListener(activity!!, t.sectionHeaders!!.toList(),hashMap)
                    )
                        .setDivideHeight(DimenUtil.dip2px(context!!, 0.0f))
                        .build()
                    requireView().findViewById<RecyclerView>(R.id.result_list)
                        .addItemDecoration(decoration)
                    indicator!!.dismiss()
                    adapter?.setData(t.sortedLogList)
                }
            }

            override fun onDataTaskCancelled() {
            }
        })
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun deleteLogsByDate(m: MainListLogModel) {
        val task = ExerciseLogDeleteTask(context!!)
        task.setTaskCallback(object : DataAsyncTask.Callback<List<ExerciseLog>> {
            override fun onDataTaskStart() {
            }

            // The returned list is ignored, and the list is reloaded whatever the result.
            override fun onDataTaskResult(t: List<ExerciseLog>?) {
                prepareData()
            }

            override fun onDataTaskCancelled() {
            }

        })
        // The task gets the delete mode followed by the day of the pressed entry, so every log of
        // that date is removed.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,ExerciseLogDeleteTask.DELETE_BY_DATE,m.date)
    }
}
