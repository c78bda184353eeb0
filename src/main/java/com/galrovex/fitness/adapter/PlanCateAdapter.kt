/*
 * Shows plan categories as full-width image cards with a name, and passes the tapped category to
 * the base adapter's listener. Each bind loads the image through ImageUtil, then opens the same
 * path from the app's assets only to read its pixel size. It sets the ImageView's width to the
 * screen width minus 20dp and its height so the image keeps its aspect ratio.
 */
package com.galrovex.fitness.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galrovex.fitness.R
import com.galrovex.fitness.model.PlanCategory
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.utils.ImageUtil
import com.galrovex.fitness.utils.ResourceUtil

class PlanCateAdapter(context: Context) : BaseAdapter<PlanCategory, PlanCateAdapter.PlanCateHolder>(context) {

    inner class PlanCateHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var imageView: ImageView
        lateinit var textView: TextView

        init {
            imageView = itemView.findViewById(R.id.plan_cate_image_iv)
            textView = itemView.findViewById(R.id.plan_cate_name_tv)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanCateHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_plan_cate, parent, false)
        return PlanCateHolder(view)
    }

    override fun onBindViewHolder(holder: PlanCateHolder, position: Int) {
        holder.itemView.setOnClickListener {
            listener?.onItemClick(data[position])
        }

        // The label is looked up through ResourceUtil by the category's identifier() rather than
        // read as text from the model.
        holder.textView.text = ResourceUtil.getString(context, data[position].identifier())

        // The same value is used both by ImageUtil and as an asset path below, so it must name an
        // asset file; AssetManager.open throws IOException for a missing path.
        val url = data[position].image
        ImageUtil.loadImage(holder.imageView, url)

        // Decode only the bounds of the asset to keep its aspect ratio
        val options = BitmapFactory.Options()
        // In this mode decodeStream allocates no pixels and only fills outWidth and outHeight.
        options.inJustDecodeBounds = true
        // use closes the asset stream even if decoding throws.
        context.assets.open(url).use { BitmapFactory.decodeStream(it, null, options) }
        // For example, an 800x400 asset gives a ratio of 2.0.
        val ratio = options.outWidth.toFloat() / options.outHeight

        val width = context.resources.displayMetrics.widthPixels - DimenUtil.dip2px(context, 20f)
        val layoutParams = holder.imageView.layoutParams
        layoutParams.width = width
        // Continuing the example on a 1080 px screen at density 3, 20dp is 60 px, so the width is
        // 1020 and the height is 1020 / 2.0 = 510.
        layoutParams.height = (width / ratio).toInt()
        holder.imageView.layoutParams = layoutParams
    }
}
