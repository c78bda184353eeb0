package com.galrovex.fitness.task

import android.os.AsyncTask

/**
 * This forwards AsyncTask's main-thread lifecycle to an optional callback. With no callback set,
 * results are discarded.
 */
abstract class DataAsyncTask<T> : AsyncTask<String, Void, T>() {

    private var callback: Callback<T>? = null

    interface Callback<T> {
        fun onDataTaskStart()
        fun onDataTaskResult(result: T)
        fun onDataTaskCancelled()
    }

    /**
     * Set this before execute(), or onDataTaskStart is missed.
     */
    fun setTaskCallback(callback: Callback<T>) {
        this.callback = callback
    }

    override fun onPreExecute() {
        callback?.onDataTaskStart()
    }

    override fun onPostExecute(result: T) {
        callback?.onDataTaskResult(result)
    }

    override fun onCancelled() {
        callback?.onDataTaskCancelled()
    }

}
