/*
 * An AsyncTask base with String parameters that forwards start, result and cancellation to an
 * optional callback on the main thread.
 */
package com.galrovex.fitness.task

import android.os.AsyncTask

abstract class DataAsyncTask<T> : AsyncTask<String, Void, T>() {

    var taskCallback: Callback<in T>? = null
        /**
         * Renames the generated setter so it does not clash with setTaskCallback on the JVM.
         */
        @JvmName("assignTaskCallback") set

    interface Callback<in T> {
        fun onDataTaskStart()
        fun onDataTaskResult(result: T?)
        fun onDataTaskCancelled()
    }

    fun setTaskCallback(callback: Callback<in T>) {
        this.taskCallback = callback
    }

    override fun onPreExecute() {
        taskCallback?.onDataTaskStart()
    }

    override fun onPostExecute(result: T) {
        taskCallback?.onDataTaskResult(result)
    }

    override fun onCancelled() {
        taskCallback?.onDataTaskCancelled()
    }

}
