/*
 * Lets the user write or edit the note for one day, with an optional picture kept in an object
 * storage bucket. On creation a MomentsListTask looks up the day's note and shows its text. If the
 * note has a picture, it is taken from the external cache directory, or downloaded into it first.
 * Picking, replacing or removing a picture only changes currentImage and the view; nothing reaches
 * storage until saveNote uploads the picture, copies it into the cache and runs MomentsTask to
 * insert, update or delete the record, after which the activity finishes.
 */
package com.galrovex.fitness.activity

import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import cn.bmob.v3.BmobUser

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.galrovex.fitness.R
import com.galrovex.fitness.model.FPUser
import com.galrovex.fitness.model.Note
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.MomentsListTask
import com.galrovex.fitness.task.MomentsTask
import com.galrovex.fitness.task.QCTask
import com.galrovex.fitness.utils.CalendarUtil
import com.galrovex.fitness.utils.GlideEngine
import com.galrovex.fitness.utils.MD5Util
import com.galrovex.fitness.view.LoadingDialog
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.DeleteObjectRequest
import com.tencent.cos.xml.model.`object`.GetObjectRequest
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import com.tencent.stat.StatService

import java.io.File
import java.text.SimpleDateFormat

/**
 * The fields note, currentImage and imageNotLoaded are written by the load callbacks and the
 * picture actions, then read together by saveNote to choose between insert, update and delete.
 */
class ExerciseLogNoteActivity : BaseActivity() {

    /**
     * The day from the "date" extra, parsed as yyyyMMdd for the title; it is sent with every
     * query, insert and update and is part of the storage key.
     */
    private var dateStr: String? = null
    /**
     * The day's existing record, or null when the query found none; null makes saveNote insert,
     * and handleUpdate requires it to be set.
     */
    var note: Note? = null
    /**
     * The picture to show and save; null means no picture or one the user removed. It holds either
     * the cached copy of the stored picture or a file returned by the picker.
     */
    var currentImage: File? = null
    /** Set when the note's stored image could not be downloaded; saving then keeps that image. */
    private var imageNotLoaded = false

    // 创建 CosXmlService 对象，实现对象存储服务各项操作.
    val service: CosXmlService = QCTask.service()

    /**
     * Bucket name passed with every get, put and delete request made through service.
     */
    var bucket = QCTask.bucket()

    /**
     * The save button is labelled and wired right after the query starts, so a tap before the
     * query returns takes the insert path because note is still null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dateStr = intent.getStringExtra("date")

        setContentView(R.layout.activity_exercise_log_note)

        // A missing or unparsable date is ignored and the toolbar keeps its default title.
        try {
            val date = CalendarUtil.format_yyyyMMdd.parse(intent.getStringExtra("date"))
            findViewById<Toolbar>(R.id.toolbar).title = SimpleDateFormat("E, dd MMM yyyy").format(date)
        } catch (ex: Exception) {
        }

        setSupportActionBar(findViewById(R.id.toolbar))

        // Only the first returned note is used; a null result changes nothing on screen.
        val task = MomentsListTask(this)
        task.setTaskCallback(object : DataAsyncTask.Callback<List<Note>?> {
            override fun onDataTaskStart() {

            }

            override fun onDataTaskResult(result: List<Note>?) {
                result?.let { notes ->
                    note = if (notes.isNotEmpty()) {
                        notes.first()
                    } else {
                        null
                    }

                    note?.let {
                        findViewById<View>(R.id.save_long_btn_layout)
                                .findViewById<Button>(R.id.long_btn).text = resources.getString(R.string.update)
                        // An empty remoteImg means the note has text only; a null one is not
                        // expected here.
                        if (it.remoteImg!!.isEmpty()) {
                            findViewById<ScrollView>(R.id.note_scrollView).visibility = View.VISIBLE
                            findViewById<EditText>(R.id.note_et).setText(note?.note)
                        } else {
                            // The cached copy is named by localImg, so a picture downloaded or
                            // saved earlier is shown without a request.
                            val path = "$externalCacheDir/${it.localImg}"
                            val img = File(path)
                            if (img.exists()) {
                                currentImage = img
                                findViewById<ScrollView>(R.id.note_scrollView).visibility = View.VISIBLE
                                findViewById<EditText>(R.id.note_et).setText(note?.note)
                                initImageView()
                            } else {
                                // Get img
                                val loadingDialog = LoadingDialog(this@ExerciseLogNoteActivity)
                                loadingDialog.show()

                                // Downloads the stored object into the external cache directory;
                                // both callbacks touch views only inside runOnUiThread.
                                val getObjectRequest = GetObjectRequest(bucket, it.remoteImg!!, externalCacheDir.toString())
                                service.getObjectAsync(getObjectRequest, object : CosXmlResultListener {
                                    override fun onSuccess(cosXmlRequest: CosXmlRequest?, cosXmlResult: CosXmlResult?) {
                                        runOnUiThread {
                                            loadingDialog.dismiss()
                                            // Points at localImg in the cache; at save time
                                            // localImg is set to the part of remoteImg after the
                                            // first slash.
                                            currentImage = File("$externalCacheDir/${note!!.localImg}")
                                            findViewById<ScrollView>(R.id.note_scrollView).visibility = View.VISIBLE
                                            findViewById<EditText>(R.id.note_et).setText(note?.note)
                                            initImageView()
                                        }
                                    }

                                    // A failed download still shows the text but no picture;
                                    // imageNotLoaded then makes saveNote keep the stored picture
                                    // fields instead of clearing them or deleting the note.
                                    override fun onFail(cosXmlRequest: CosXmlRequest?, cosXmlClientException: CosXmlClientException?, cosXmlServiceException: CosXmlServiceException?) {
                                        runOnUiThread {
                                            loadingDialog.dismiss()
                                            imageNotLoaded = true
                                            findViewById<ScrollView>(R.id.note_scrollView).visibility = View.VISIBLE
                                            findViewById<EditText>(R.id.note_et).setText(note?.note)
                                        }
                                    }
                                })

                            }
                        }
                    } ?: run {
                        // No note for this day: only the text area is shown and the button keeps
                        // its save label.
                        findViewById<ScrollView>(R.id.note_scrollView).visibility = View.VISIBLE
                    }
                }
            }

            override fun onDataTaskCancelled() {

            }

        })
        // Runs on the thread pool with the query name and the day.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "query_by_date", dateStr)

        findViewById<View>(R.id.save_long_btn_layout).findViewById<Button>(R.id.long_btn).let { longBtn ->
            longBtn.text = longBtn.resources.getString(R.string.save)
            longBtn.setOnClickListener {
                saveNote()
            }
        }

        // Records that the note screen was opened.
        StatService.trackCustomKVEvent(this, "log_note", null)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.moment_actions, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The camera action opens the picker; for a shown image, the dialog in initImageView offers
     * the same.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.camera_btn -> {
                selectPhoto()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Shows currentImage and makes a tap offer replace or remove. Memory and disk caching are
     * turned off so Glide reads the file each time, since a save can overwrite a cached file under
     * the same name.
     */
    fun initImageView() {
        Glide.with(this).load(currentImage)
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(findViewById(R.id.note_iv))
        findViewById<ImageView>(R.id.note_iv).let { imgView ->
            imgView.visibility = View.VISIBLE
            imgView.setOnClickListener {
                MaterialDialog(this).listItems(R.array.custom_plan_actions) { _, index, _ ->
                    when (index) {
                        0 -> {
                            // Update
                            selectPhoto()
                        }
                        // Removal only clears currentImage and the view; the stored object and
                        // cached file are deleted by saveNote, so leaving without saving keeps the
                        // picture.
                        1 -> {
                            // Delete
                            currentImage = null
                            imgView.setImageDrawable(null)
                        }
                    }
                }.show()
            }
        }
    }

    /**
     * Opens the gallery for one image with cropping and compression at quality 80; the result
     * replaces currentImage but, unlike initImageView, leaves the view's visibility and tap action
     * as they were.
     */
    fun selectPhoto() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .rotateEnabled(false)
                .enableCrop(true)
                .showCropGrid(true)
                .compress(true)
                .compressQuality(80)
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        result?.get(0)?.let {
                            // Prefers the compressed file, then the cropped one, then the original
                            // path.
                            currentImage = File(it.compressPath ?: it.cutPath ?: it.path)
                            Glide.with(this@ExerciseLogNoteActivity).load(currentImage).into(findViewById(R.id.note_iv))
                        }
                    }

                    override fun onCancel() {

                    }
                })
    }

    /**
     * Inserts a record for dateStr with the text and, when localImg is non-null, both picture
     * names; the activity finishes on any result, null included.
     */
    fun handleInsert(content: String?, localImg: String?, remoteImg: String?) {
        val task = MomentsTask(this)
        task.setTaskCallback(object : DataAsyncTask.Callback<Int?> {
            override fun onDataTaskStart() {
            }

            override fun onDataTaskResult(result: Int?) {
                StatService.trackCustomKVEvent(this@ExerciseLogNoteActivity, "log_note_done", null)
                finish()
            }

            override fun onDataTaskCancelled() {

            }
        })
        // The shorter argument list marks a text-only note; remoteImg is not checked on its own.
        if (localImg == null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "insert", dateStr, content)
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "insert", dateStr, content, localImg, remoteImg)
        }
    }

    /**
     * Rewrites the loaded note; empty strings for localImg and remoteImg clear its picture.
     * Requires note to be set and finishes on any result.
     */
    fun handleUpdate(content: String?, localImg: String?, remoteImg: String?) {
        val task = MomentsTask(this)
        task.setTaskCallback(object : DataAsyncTask.Callback<Int?> {
            override fun onDataTaskStart() {
            }

            override fun onDataTaskResult(result: Int?) {
                finish()
            }

            override fun onDataTaskCancelled() {

            }
        })

        // Arguments go in the order id, day, text, local name, remote key.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "update", note!!.id, dateStr, content, localImg, remoteImg)
    }

    /**
     * Builds the storage key for currentImage, or returns null when no extension is found, in
     * which case saveNote does nothing. Call only with currentImage set and a user logged in, as
     * both are dereferenced.
     */
    private fun getCOSPath(): String? {
        val path = currentImage!!.absolutePath
        // The extension comes from the last seven characters split on dots: "/cache/photo.jpg"
        // gives "oto.jpg", then ["oto", "jpg"], so "jpg"; seven characters with no dot give no
        // extension.
        val ext = path.subSequence(path.length - 7, path.length).split(".")
        (if (ext.size > 1) ext[1] else "").takeIf { it.isNotEmpty() }?.let { extension ->
            val user = BmobUser.getCurrentUser(FPUser::class.java)
            // The hash input is the day and the phone number, falling back to googleId, joined by
            // "*"; the same user and day always give the same key for a given extension.
            val key = if (user.mobilePhoneNumber.isNullOrEmpty()) MD5Util.md5("$dateStr*${user.googleId}")
            else MD5Util.md5("$dateStr*${user.mobilePhoneNumber}")
            // The key has the form moments/<day>_<id>_<hash>.<ext>, with id chosen as for the
            // hash; the part after "moments/" becomes localImg.
            return if (user.mobilePhoneNumber.isNullOrEmpty()) "moments/${dateStr}_${user.googleId}_$key.$extension"
            else "moments/${dateStr}_${user.mobilePhoneNumber}_$key.$extension"
        }
        return null
    }

    /**
     * Chooses by note and currentImage between upload then insert, text-only insert, update or
     * delete without upload, and upload then update. Each path that reaches a task result finishes
     * the activity, while upload failures and the toasts leave it open.
     */
    private fun saveNote() {
        if (note == null) {
            // Insert
            currentImage?.takeIf { it.exists() }?.let {
                // Uploading needs a logged-in user because getCOSPath reads the user's phone
                // number or googleId.
                if (BmobUser.getCurrentUser(FPUser::class.java) == null) {
                    Toast.makeText(this, R.string.not_logged_in, Toast.LENGTH_SHORT).show()
                    return
                }

                // A null key skips the whole save without a message, and the return below still
                // stops the text-only insert.
                getCOSPath()?.let { cosPath ->
                    val loadingDialog = LoadingDialog(this)
                    loadingDialog.show()
                    val putObjectRequest = PutObjectRequest(bucket, cosPath, currentImage!!.absolutePath)
                    service.putObjectAsync(putObjectRequest, object : CosXmlResultListener {
                        override fun onSuccess(cosXmlRequest: CosXmlRequest?, cosXmlResult: CosXmlResult?) {
                            runOnUiThread {
                                // localImg is the file name after "moments/"; copying the picture
                                // there lets later openings show it without downloading.
                                val localImg = cosPath.split("/")[1]
                                val localFile = File("$externalCacheDir/$localImg")
                                currentImage!!.copyTo(localFile, true)
                                handleInsert(findViewById<EditText>(R.id.note_et).text.toString(), localImg, cosPath)
                                loadingDialog.dismiss()
                            }
                        }

                        override fun onFail(p0: CosXmlRequest?, ex: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                            runOnUiThread {
                                loadingDialog.dismiss()
                                // Only the client exception's message is shown; the activity stays
                                // open so the user can save again.
                                Toast.makeText(this@ExerciseLogNoteActivity, ex?.localizedMessage, Toast.LENGTH_LONG).show()
                            }
                        }
                    })
                }
                // When the picture file exists, the text-only path is never reached.
                return
            }

            // No img inserted
            findViewById<EditText>(R.id.note_et).text?.toString()?.takeIf { it.replace(" ", "").isNotEmpty() }?.let {
                // Text counts as present when anything other than spaces remains, so a note of
                // only line breaks is still inserted.
                handleInsert(it, null, null)
            } ?: run {
                // Neither text nor picture: nothing is saved and the screen stays open.
                Toast.makeText(this, R.string.write_sth, Toast.LENGTH_SHORT).show()
                return
            }
        } else if (note != null) {
            // A null image on an existing note means it was removed in initImageView, or it
            // failed to download and is kept. A removed image's remote object is deleted without
            // waiting, and a failed delete is ignored.
            if (currentImage == null) {          // Image Removed/Not updated
                note!!.remoteImg?.takeIf { it.isNotEmpty() && !imageNotLoaded }?.let {
                    // Delete from COS
                    service.deleteObjectAsync(DeleteObjectRequest(bucket, note!!.remoteImg), object : CosXmlResultListener {
                        override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {

                        }

                        override fun onFail(request: CosXmlRequest?, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {

                        }
                    })
                    // Remove old local img
                    File("$externalCacheDir/${note!!.localImg}").takeIf { it.exists() }?.let {
                        it.delete()
                    }
                }

                // Update content if all empty --> Delete
                val content = findViewById<EditText>(R.id.note_et).text.toString()
                // With no text left and the picture removed or absent the record is deleted; while
                // imageNotLoaded is set it is kept, since it still holds the stored picture.
                if (content.replace(" ", "").isEmpty() && !imageNotLoaded) {
                    // Delete / Back
                    val task = MomentsTask(this)
                    task.setTaskCallback(object : DataAsyncTask.Callback<Int?> {
                        override fun onDataTaskStart() {

                        }

                        override fun onDataTaskResult(result: Int?) {
                            finish()
                        }

                        override fun onDataTaskCancelled() {

                        }

                    })
                    // Deletes by the note's id; the activity finishes on the result.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "delete", note!!.id)
                } else {
                    // Empty strings clear the note's image fields; an image not downloaded is kept.
                    handleUpdate(findViewById<EditText>(R.id.note_et).text.toString(),
                            if (imageNotLoaded) note!!.localImg else "", if (imageNotLoaded) note!!.remoteImg else "")
                }
            } else {   // Image added or replaced
                // This branch is also taken when the loaded picture was left untouched, since
                // currentImage then holds its cached copy, so saving uploads it again.
                if (BmobUser.getCurrentUser(FPUser::class.java) == null) {
                    Toast.makeText(this, R.string.not_logged_in, Toast.LENGTH_SHORT).show()
                    return
                }

                // When the new key equals the note's remoteImg (same day, user and extension), the
                // upload overwrites that object.
                getCOSPath()?.let { cosPath ->
                    val loadingDialog = LoadingDialog(this)
                    loadingDialog.show()
                    val putObjectRequest = PutObjectRequest(bucket, cosPath, currentImage!!.absolutePath)
                    service.putObjectAsync(putObjectRequest, object : CosXmlResultListener {
                        override fun onSuccess(cosXmlRequest: CosXmlRequest?, cosXmlResult: CosXmlResult?) {
                            runOnUiThread {
                                // localImg is the new key's file name; when currentImage already
                                // is that cached file, the delete and copy below are skipped.
                                val localImg = cosPath.split("/")[1]
                                val localFile = File("$externalCacheDir/$localImg")
                                // Skip copying when the image already is the cached file
                                if (currentImage!!.absolutePath != localFile.absolutePath) {
                                    // Remove Existing local img
                                    File("$externalCacheDir/${note!!.localImg}").takeIf { it.exists() }?.let {
                                        it.delete()
                                    }

                                    // Create new
                                    currentImage!!.copyTo(localFile, true)
                                }
                                // Stores the new names with the text; the activity finishes when
                                // the update task returns.
                                handleUpdate(findViewById<EditText>(R.id.note_et).text.toString(), localImg, cosPath)
                                loadingDialog.dismiss()
                            }
                        }

                        override fun onFail(p0: CosXmlRequest?, ex: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                            runOnUiThread {
                                loadingDialog.dismiss()
                                // The dialog is dismissed and the note stays unchanged, so the
                                // user can retry the upload.
                                Toast.makeText(this@ExerciseLogNoteActivity, ex?.localizedMessage, Toast.LENGTH_LONG).show()
                            }
                        }
                    })
                }
            }
        }
    }
}
