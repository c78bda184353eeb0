/*
 * Lists plans as image cards, and tapping a card passes its Plan to the base adapter's listener.
 * Plans with subType 10 load their image through loadImageForUrl and show the Chinese or English
 * name, depending on the language, in white. All other plans load a webp asset derived from the
 * stored image name. They resize the image view to the screen width minus 20dp, using the asset's
 * own aspect ratio. They show the name in white if a SharedPref flag stored under the plan name is
 * true, and in light gray otherwise.
 */
package com.galrovex.fitness.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galrovex.fitness.LangUtil
import com.galrovex.fitness.R
import com.galrovex.fitness.model.Plan
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.utils.ImageUtil
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.SharedPref

class PlanListAdapter(context: Context): BaseAdapter<Plan, PlanListAdapter.PlanListHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanListHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_plan_list, parent, false)
        return PlanListHolder(v)
    }

    override fun onBindViewHolder(holder: PlanListHolder, position: Int) {
        holder.itemView.setOnClickListener {
            // The plan is looked up in data when the tap happens, using the position captured at
            // bind time.
            listener?.onItemClick(data[position])
        }
        val plan = data[position]

        if (plan.subType == 10) {
            ImageUtil.loadImageForUrl(holder.imageView, plan.image!!)
            if (LangUtil.isChineseEnv) {
                holder.nameTV.text = plan.name
            }
            else {
                holder.nameTV.text = plan.eName
            }
            holder.nameTV.setTextColor(Color.WHITE)
        }
        else {
            // Every "jpg" in the name becomes "webp", and otherwise every "png" does, so "a.jpg"
            // becomes "a.webp". A name containing neither is loaded unchanged.
            var imgName = plan.image!!
            imgName = if (imgName.contains("jpg")) {
                imgName.replace("jpg", "webp")
            } else {
                imgName.replace("png", "webp")
            }
            ImageUtil.loadImage(holder.imageView, imgName)

            val options = BitmapFactory.Options()
            // Only the image's dimensions are decoded, so no pixels are allocated. The `use` block
            // closes the asset stream afterwards.
            options.inJustDecodeBounds = true
            context.assets.open(imgName).use { BitmapFactory.decodeStream(it, null, options) }
            // For example, a 1200x600 asset gives a ratio of 2.0.
            val originRatio: Float = (options.outWidth / (options.outHeight.toFloat()))
            val displayMetrics: DisplayMetrics = context.resources.displayMetrics
            // Fit the image to the screen width minus 20dp, keeping its aspect ratio
            val actualWidth = displayMetrics.widthPixels - DimenUtil.dip2px(context, 20f)
            // Continuing that example, an actualWidth of 1040 pixels divided by 2.0 gives a height
            // of 520 pixels.
            val actualHeight = (actualWidth / originRatio).toInt()
            val layoutParams = holder.imageView.layoutParams
            layoutParams.width = actualWidth
            layoutParams.height = actualHeight
            holder.imageView.layoutParams = layoutParams
            ResourceUtil.setText(holder.nameTV, plan.name)
            // The done flag is keyed by the plan name, so name must not be null here.
            val done = SharedPref.getBoolean(context, plan.name!!, false)
            if (done) {
                holder.nameTV.setTextColor(Color.WHITE)
            }
            else {
                holder.nameTV.setTextColor(Color.LTGRAY)
            }
        }
    }

    inner class PlanListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameTV: TextView = itemView.findViewById(R.id.plan_name_tv)

        var imageView: ImageView = itemView.findViewById(R.id.plan_image_iv)
    }
}
