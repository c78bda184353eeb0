/*
 * Base RecyclerView adapter that owns a mutable item list and an optional item-click listener for
 * subclasses to bind rows against. Every list change calls notifyDataSetChanged, so the whole list
 * is redrawn.
 */
package com.galrovex.fitness.adapter

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<M, T : RecyclerView.ViewHolder>(val context: Context) :
    RecyclerView.Adapter<T>() {
    interface OnItemClickListener<M> {
        fun onItemClick(m: M)
    }

    protected var listener: OnItemClickListener<M>? = null
    var onItemClickListener: OnItemClickListener<M>?
        get() = listener
        /**
         * The JvmName keeps this setter from clashing on the JVM with setOnItemClickListener,
         * which has the same signature.
         */
        @JvmName("assignOnItemClickListener") set(value) { listener = value }
    protected val data: MutableList<M> = ArrayList()
    fun setOnItemClickListener(listener: OnItemClickListener<M>?) {
        this.listener = listener
    }

    /**
     * A null list is ignored and leaves the current items and display untouched, while an empty
     * list clears them.
     */
    open fun setData(list: List<M>?) {
        if (null != list) {
            data.clear()
            data.addAll(list)
            notifyDataSetChanged()
        }
    }

    open fun addData(m: M?) {
        if (null != m) {
            data.add(m)
            notifyDataSetChanged()
        }
    }

    open fun addDataToFirst(m: M?) {
        if (null != m) {
            data.add(0, m)
            notifyDataSetChanged()
        }
    }

    open fun removeData(m: M?) {
        if (null != m) {
            data.remove(m)
            notifyDataSetChanged()
        }
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    fun getItem(position: Int): M? {
        // Out-of-range positions give null, e.g. with 3 items, position 3 or -1.
        return if (position < 0 || position >= data.size) null else data[position]
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
