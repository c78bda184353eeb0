/*
 * Lists numbered steps under a header image, with position 0 as the header and each later position
 * mapped to data[position - 1]. Each data entry is a string resource key for a row's left text,
 * while the right text uses a generated step key. The header reuses the plan detail header layout,
 * loads headerImage and always hides the description view. Row taps pass the row's key string to
 * the inherited listener.
 */
package com.galrovex.fitness.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galrovex.fitness.R
import com.galrovex.fitness.utils.ImageUtil
import com.galrovex.fitness.utils.ResourceUtil

class PlanDetailQiuTuAdapter(context: Context) : BaseAdapter<String, RecyclerView.ViewHolder>(context) {

    /**
     * Read only when the header binds, so assigning it later changes nothing on screen until that
     * row is bound again.
     */
    var headerImage: String? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PlanDetailQiuTuHeader) {
            headerImage?.also {
                // Same extension swap as the plan header, e.g. "a.png" loads "a.webp"; a null
                // value skips loading.
                if (it.contains("jpg")) {
                    ImageUtil.loadImage(holder.imageView, it.replace("jpg", "webp"))
                } else {
                    ImageUtil.loadImage(holder.imageView, it.replace("png", "webp"))
                }
            }

            holder.descTextView.visibility = View.GONE
        } else if (holder is PlanDetailQiuTuHolder) {
            holder.itemView.setOnClickListener {
                listener?.onItemClick(data[position - 1])
            }
            with(holder) {
                val index = position - 1
                ResourceUtil.setText(leftTV, data[index], "")
                // Step keys count from one, e.g. position 1 gives index 0 and the key "step_1".
                ResourceUtil.setText(rightTV, "step_${index + 1}", "")
            }
        }
    }

    override fun getItemCount(): Int {
        // Adds one slot for the header row.
        return data.size + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            PlanDetailQiuTuHeader(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_plan_detail_header,
                    parent,
                    false
                )
            )
        } else {
            PlanDetailQiuTuHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_plan_detail_qiutu,
                    parent,
                    false
                )
            )
        }

    }

    // Position 0 is the header; steps follow from position 1.
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }

    inner class PlanDetailQiuTuHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var leftTV: TextView = itemView.findViewById(R.id.plan_detail_qt_leftTV)
        var rightTV: TextView = itemView.findViewById(R.id.plan_detail_qt_rightTV)
    }

    inner class PlanDetailQiuTuHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.plan_header_image_iv)
        var descTextView: TextView = itemView.findViewById(R.id.plan_header_desc_tv)
    }
}
