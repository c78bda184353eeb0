/*
 * Shows a plan as a list with one header row followed by one row per exercise from the inherited
 * data list. Position 0 gets view type 0 and becomes a PlanDetailHeader; every other position
 * becomes a PlanDetailHolder. Because the header takes position 0, exercise lookups subtract one
 * from the adapter position and getItemCount adds one to the data size. Row taps go to the
 * inherited listener, while the header's start button goes to a separate listener.
 */
package com.galrovex.fitness.adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galrovex.fitness.R
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.Plan
import com.galrovex.fitness.utils.ImageUtil
import com.galrovex.fitness.utils.ResourceUtil

class PlanDetailAdapter(context: Context, val plan: Plan) :
    BaseAdapter<Exercise, RecyclerView.ViewHolder>(context) {

    /**
     * Null until setOnStartClickListener is called; until then the start button does nothing when
     * tapped.
     */
    private var startListener: OnStartClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            PlanDetailHeader(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_plan_detail_header,
                    parent,
                    false
                )
            )
        } else {
            PlanDetailHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_plan_detail,
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PlanDetailHolder) {
            holder.itemView.setOnClickListener {
                // Steps past the header, so position 1 reports data[0].
                listener?.onItemClick(data[position - 1])
            }
            val index = position - 1
            data[index].also {
                // The cast requires the adapter's context to be an Activity.
                it.setIcon(holder.iconIV, context as Activity)
                it.setName(holder.nameTV)
                // Cardio rows read only the first entry of repsListForPlan as minutes, e.g. [20]
                // gives "20 " plus the min string; both branches need repsListForPlan to hold at
                // least one entry.
                if ("Cardio" == this.data[index].group) {
                    holder.descTV.text =
                        String.format("%s %s", it.repsListForPlan[0], context.getString(R.string.min))
                } else {
                    // Other groups show the set count times the first reps value, e.g. [12, 12,
                    // 10] gives "3 x 12 " plus the repss string; later entries are ignored.
                    holder.descTV.text =
                        String.format(
                            "%s x %s %s",
                            it.repsListForPlan.size, data[index].repsListForPlan[0], context.getString(R.string.repss)
                        )
                }
            }
        } else if (holder is PlanDetailHeader) {
            // A null or empty image leaves the ImageView untouched.
            plan.image?.takeUnless { it.isEmpty() }?.also {
                // Swaps the extension for webp before loading, e.g. "push.jpg" becomes
                // "push.webp"; replace changes every match in the string, and a name with neither
                // jpg nor png passes through unchanged.
                if (it.contains("jpg")) {
                    ImageUtil.loadImage(holder.imageView, it.replace("jpg", "webp"))
                } else {
                    ImageUtil.loadImage(holder.imageView, it.replace("png", "webp"))
                }
            }

            val desc = plan.desc
            if (!desc.isNullOrEmpty()) {
                // Type 10 uses desc as literal text; any other type treats desc as the name of a
                // string resource, which must exist in the app package for the lookup to return
                // text.
                val theDesc = if (plan.type == 10) {
                    holder.descTextView.text = desc
                    desc
                } else {
                    ResourceUtil.setText(holder.descTextView, desc)
                    context.resources.getString(
                        context.resources.getIdentifier(
                            desc,
                            "string",
                            context.packageName
                        )
                    )
                }

                holder.descTextView.visibility = View.VISIBLE
                // The dialog shows theDesc, which is the resolved text rather than the resource
                // name.
                holder.descTextView.setOnClickListener {
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage(theDesc)
                    builder.create().show()
                }
            } else {
                holder.descTextView.visibility = View.GONE
            }

            holder.startBtn.apply {
                // The label is looked up through ResourceUtil by the key start_plan.
                text = ResourceUtil.getString(context, "start_plan", "")
                setOnClickListener {
                    startListener?.onStartClickListener()
                }
            }
        }

    }

    override fun getItemCount(): Int {
        // The extra slot is for the header, so an empty exercise list still shows the header row.
        return data.size + 1
    }

    inner class PlanDetailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iconIV: ImageView = itemView.findViewById(R.id.exercise_iv)
        var nameTV: TextView = itemView.findViewById(R.id.exercise_tv)
        var descTV: TextView = itemView.findViewById(R.id.plan_desc_tv)
    }

    inner class PlanDetailHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.plan_header_image_iv)
        var descTextView: TextView = itemView.findViewById(R.id.plan_header_desc_tv)
        /**
         * The button sits inside the plan_start_long_btn_layout view, so it is found in two steps.
         */
        var startBtn: Button =
            itemView.findViewById<View>(R.id.plan_start_long_btn_layout).findViewById(R.id.long_btn)
    }

    interface OnStartClickListener {
        fun onStartClickListener()
    }

    fun setOnStartClickListener(l: OnStartClickListener) {
        startListener = l
    }

    // Position 0 is the header; exercises follow from position 1.
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }
}
