/*
 * Lists T25 entries, each held as a string map, in its own t25Data list instead of the base
 * adapter's data. A row loads the "image" entry and builds its title from the string resources
 * named by "date" and "exe". The title is white if a SharedPref flag keyed by "exe" is true, and
 * gray otherwise. Tapping a row passes its map to the listener. setData replaces the list and
 * redraws, and the item count stays zero until it is called.
 */
package com.galrovex.fitness.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galrovex.fitness.R
import com.galrovex.fitness.utils.ImageUtil
import com.galrovex.fitness.utils.SharedPref

import java.util.ArrayList

class PlanT25Adapter(context: Context): BaseAdapter<Map<String, String>, PlanT25Adapter.T25Holder>(context) {
    private var t25Data: ArrayList<Map<String, String>>? = null

    override fun onBindViewHolder(holder: T25Holder, position: Int) {
        val obj = t25Data!![position]
        val image: String? = obj["image"]
        // getIdentifier returns 0 when no string resource has that name, and in that case the
        // title is not set.
        val date: Int = context.resources.getIdentifier(obj["date"], "string", context.packageName)
        val exe: Int = context.resources.getIdentifier(obj["exe"], "string", context.packageName)
        ImageUtil.loadImage(holder.imageView, image)
        if (date > 0 && exe > 0) {
            holder.nameTextView.text = "${context.getString(date)} - ${context.getString(exe)}"
        }
        // Every map must contain "exe", or the !! throws.
        val done = SharedPref.getBoolean(context, obj["exe"]!!, false)
        if (done) {
            holder.nameTextView.setTextColor(Color.WHITE)
        }
        else {
            holder.nameTextView.setTextColor(Color.GRAY)
        }
        holder.itemView.setOnClickListener {
            listener?.onItemClick(obj)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): T25Holder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_plan_t25, parent, false)
        return T25Holder(v)
    }

    /**
     * The count is taken from t25Data, not from the base adapter's data.
     */
    override fun getItemCount(): Int {
        return if (t25Data != null) t25Data!!.size else 0
    }

    fun setData(data: ArrayList<Map<String, String>>) {
        // The caller's list is kept as given, and notifyDataSetChanged redraws every row.
        t25Data = data
        notifyDataSetChanged()
    }

    inner class T25Holder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.t25_image_iv)
        var nameTextView: TextView = itemView.findViewById(R.id.t25_name_tv)
    }
}
