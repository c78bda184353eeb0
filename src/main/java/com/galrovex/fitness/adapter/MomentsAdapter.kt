/*
 * Shows notes in a RecyclerView list, with each row holding a formatted date, the note text and an
 * optional picture stored in a COS bucket. A picture is loaded from the external cache folder when
 * a file named by the note's localImg is already there. Otherwise the object named by remoteImg is
 * first downloaded into that folder, and the row's tag decides whether the result is still wanted.
 * A tap passes the note to the item listener, and a long tap asks for confirmation before deleting
 * the note. Storage-service callbacks hop to the UI thread through the activity before touching
 * views or the list.
 */
package com.galrovex.fitness.adapter

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galrovex.fitness.R
import com.galrovex.fitness.model.Note
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.MomentsTask
import com.galrovex.fitness.task.QCTask
import com.galrovex.fitness.utils.CalendarUtil
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.DeleteObjectRequest
import com.tencent.cos.xml.model.`object`.GetObjectRequest

import java.io.File
import java.text.SimpleDateFormat

class MomentsAdapter(context: Context, val activity: Activity): BaseAdapter<Note, MomentsAdapter.MomentsView>(context) {
    /**
     * Display format of weekday name, two-digit day, abbreviated month and four-digit year, in the
     * device's default locale.
     */
    private val dateFormat_EEE = SimpleDateFormat("EEE, dd MMM yyyy")
    /**
     * Every download and delete in this adapter goes through this one service and bucket, both
     * taken from QCTask when the adapter is built.
     */
    private val service = QCTask.service()
    private var bucket = QCTask.bucket()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MomentsView {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_moments, parent, false)
        return MomentsView(itemView)
    }

    override fun onBindViewHolder(holder: MomentsView, position: Int) {
        val note = data[position]
        // The row remembers its note, so a download started for an earlier note of this recycled
        // row is not shown in it.
        holder.itemView.tag = note
        // note.date is read with CalendarUtil's format and rewritten in the display format above.
        val date = CalendarUtil.format_yyyyMMdd.parse(note.date)
        holder.dateTV.text = dateFormat_EEE.format(date)
        holder.contentTV.text = note.note

        val imgUrl = note.remoteImg
        // A null or empty remoteImg means the note has no picture, so the image view is removed
        // from the layout instead of left blank.
        if (imgUrl.isNullOrEmpty()) {
            holder.imageIV.visibility = View.GONE
        } else {
            holder.imageIV.visibility = View.VISIBLE

            val folderPath = context.externalCacheDir.toString()
            val file = File("$folderPath/${note.localImg}")
            if (file.exists()) {
                // Memory and disk caching are turned off, so Glide reads the file again on each
                // bind and shows a replaced file under the same name.
                Glide.with(context)
                    .load(file)
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(holder.imageIV)
            } else {
                // The object is downloaded into the cache folder. onSuccess then loads
                // folderPath/localImg, so the download is expected to land under that name. Until
                // then, or if it fails, the recycled view shows no earlier row's picture.
                Glide.with(context).clear(holder.imageIV)
                val getObjectRequest = GetObjectRequest(bucket, note.remoteImg, folderPath)
                service.getObjectAsync(getObjectRequest, object: CosXmlResultListener {
                    override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
                        activity.runOnUiThread {
                            // The tag is compared by identity. If the row has since been bound to
                            // another note, this download's picture is dropped.
                            if (holder.itemView.tag !== note) return@runOnUiThread
                            val file = File("$folderPath/${note.localImg}")
                            Glide.with(context)
                                .load(file)
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .into(holder.imageIV)
                        }
                    }

                    // A failed download is ignored, so the row keeps the cleared image view.
                    override fun onFail(
                        request: CosXmlRequest?,
                        exception: CosXmlClientException?,
                        serviceException: CosXmlServiceException?
                    ) {
                    }
                })
            }
        }

        holder.itemView.setOnClickListener {
            listener?.onItemClick(data[position])
        }

        holder.itemView.setOnLongClickListener {
            AlertDialog.Builder(context)
                .setTitle(R.string.sure_to_delete)
                .setPositiveButton(android.R.string.ok) { _, _ -> deleteMoment(data[position]) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
            // Returning true marks the long press as handled, so the plain click listener does not
            // fire as well.
            return@setOnLongClickListener true
        }
    }

    /**
     * Two paths are used: a note without a picture is deleted through MomentsTask, and a note with
     * a picture has its remote object deleted first.
     */
    private fun deleteMoment(note: Note) {
        val imgUrl = note.remoteImg
        if (imgUrl.isNullOrEmpty()) {
            // only local record, delete it right away through MomentsTask
            val task = MomentsTask(context)
            task.setTaskCallback(object : DataAsyncTask.Callback<Int> {
                override fun onDataTaskStart() {

                }

                override fun onDataTaskResult(data: Int?) {
                    // The qualified name is needed because inside this callback data refers to the
                    // Int parameter. The note is removed whatever value the task returned.
                    this@MomentsAdapter.data.remove(note)
                    notifyDataSetChanged()
                }

                override fun onDataTaskCancelled() {

                }

            })
            // The "delete" action and the note id are passed as task parameters and run on the
            // shared thread pool, not the serial default executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "delete", note.id)
        } else {
            // has image uploaded to COS, need to delete remote image first
            val deleteRequest = DeleteObjectRequest(bucket, note.remoteImg)
            service.deleteObjectAsync(deleteRequest, object : CosXmlResultListener {
                override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
                    activity.runOnUiThread {
                        // delete local cache
                        val file = File("${context.externalCacheDir!!.absolutePath}/${note.localImg}")
                        if (file.exists()) file.delete()
                        this@MomentsAdapter.data.remove(note) // remove in data source and notify data set change
                        this@MomentsAdapter.notifyDataSetChanged()
                    }
                }

                override fun onFail(
                    request: CosXmlRequest?,
                    exception: CosXmlClientException?,
                    serviceException: CosXmlServiceException?
                ) {

                }
            })
        }

    }

    inner class MomentsView(itemView: View): RecyclerView.ViewHolder(itemView) {
        var dateTV: TextView = itemView.findViewById(R.id.dateTV)
        var imageIV: ImageView = itemView.findViewById(R.id.image_iv)
        var contentTV: TextView = itemView.findViewById(R.id.content_tv)
    }
}
