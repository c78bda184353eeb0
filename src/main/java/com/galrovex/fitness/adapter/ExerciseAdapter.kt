/*
 * Lists exercises with an icon, a name and a muscle line, and narrows the list by keyword while
 * keeping the full list aside in originData. Exercises with actionType 0 take their icon from a
 * webp asset name and their name from a resource key. Other types show the stored name and an icon
 * file from the external cache directory or a bundled default.
 */
package com.galrovex.fitness.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galrovex.fitness.R
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.utils.ImageUtil
import com.galrovex.fitness.utils.ResourceUtil

import java.io.File

class ExerciseAdapter(context: Context) :
    BaseAdapter<Exercise, ExerciseAdapter.ExerciseHolder>(context) {
    private val originData: MutableList<Exercise> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_exercise, parent, false)
        return ExerciseHolder(v)
    }

    override fun onBindViewHolder(holder: ExerciseHolder, position: Int) {
        holder.itemView.setOnClickListener {
            if (null != listener) {
                listener!!.onItemClick(data[position])
            }
        }
        if (data[position].actionType == 0) {
            ImageUtil.loadImage(
                holder.iconIV,
                data[position].icon + "@2x.webp"
            )
            ResourceUtil.setText(
                holder.nameTV,
                data[position].name
            )
        } else {
            holder.nameTV.text = data[position].name
            if (data[position].icon == "icon_default_custom_exercise.png") {
                holder.iconIV.setImageResource(R.drawable.icon_default_custom_exercise)
            } else {
                // Memory and disk caching are both turned off, so an icon file rewritten under the
                // same name is read again instead of served from Glide's caches.
                Glide.with(context)
                    .load(File(context.externalCacheDir.toString() + "/" + data[position].icon))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(holder.iconIV)
            }
        }
        // actionType 2 gets a blank muscle line, and every other type lets the exercise fill it
        // in.
        if (data[position].actionType == 2) {
            holder.muscleTV.text = ""
        } else {
            data[position].setMuscle(holder.muscleTV, context)
        }
    }

    inner class ExerciseHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var iconIV: ImageView

        var nameTV: TextView

        var muscleTV: TextView

        init {
            iconIV = itemView.findViewById(R.id.exercise_iv)!!
            nameTV = itemView.findViewById(R.id.exercise_tv)!!
            muscleTV = itemView.findViewById(R.id.exercise_muscle)!!
        }
    }

    // Keeps the full list in originData while a keyword filter is applied
    fun filterData(keyword: String?) {
        // The snapshot is taken only when originData is empty, so typing "pu" then "pus" filters
        // the full list each time instead of the already narrowed one.
        if (originData.isEmpty()) {
            originData.addAll(data)
        }
        if (keyword.isNullOrEmpty()) {
            data.clear()
            data.addAll(originData)
            // Clearing the snapshot after restoring lets the next filter capture the list again,
            // including items set or added since.
            originData.clear()
            notifyDataSetChanged()
            return
        }
        data.clear()
        data.addAll(originData)
        val iterator: MutableIterator<Exercise> = data.iterator()
        while (iterator.hasNext()) {
            // Matches on the display name (custom exercises show theirs as stored), case-sensitively.
            // Items whose name does not resolve are kept.
            val e = iterator.next()
            val value = if (e.actionType == 0) ResourceUtil.getString(context, e.name, null) else e.name
            if (null == value) {
                continue
            }
            if (!value.contains(keyword)) {
                iterator.remove()
            }
        }
        notifyDataSetChanged()
    }
}
