/*
 * Shows the signed-in Bmob user's profile: name and avatar come from the current user, four counts
 * are reloaded from ProfileUtil on every resume, and rows open other screens. To edit the name,
 * one EditText built in onCreate is placed in a MaterialDialog, and its update button calls
 * updateName, which saves the name remotely. Changing the avatar is a chain of callbacks: pick and
 * crop an image, upload it as a BmobFile, point the user's photoUrl at it, update the user, then
 * show the image and delete the previous file. If any server call in these paths fails with error
 * code 211, the user is logged out and the screen closes.
 */
package com.galrovex.fitness.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import cn.bmob.v3.BmobUser
import cn.bmob.v3.datatype.BmobFile
import cn.bmob.v3.exception.BmobException
import cn.bmob.v3.listener.DeleteBatchListener
import cn.bmob.v3.listener.UpdateListener
import cn.bmob.v3.listener.UploadFileListener

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.galrovex.fitness.R
import com.galrovex.fitness.model.FPUser
import com.galrovex.fitness.model.MuscleGroup
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.utils.GlideEngine
import com.galrovex.fitness.utils.ImageUtil
import com.galrovex.fitness.utils.LogUtil
import com.galrovex.fitness.utils.ProfileUtil
import com.galrovex.fitness.view.LoadingDialog

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

class UserInfoActivity : BaseActivity() {

    /**
     * Created only when a current user exists, inside the same block that registers the name row
     * listener that uses it with !!.
     */
    var nameET: EditText? = null
    /**
     * User fetched in onCreate; updateName changes and saves this instance, while the avatar path
     * fetches the current user again.
     */
    private var user: FPUser? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // When nobody is signed in this is null, so the apply block is skipped and the name and
        // image rows get no text, image or click listener.
        user = BmobUser.getCurrentUser(FPUser::class.java)
        user?.apply {
            //name layout
            findViewById<TextView>(R.id.name_tv).text = username ?: mobilePhoneNumber
            // Built once and reused each time the dialog opens, so text typed before a cancel is
            // still there on the next open.
            nameET = EditText(this@UserInfoActivity).apply {
                setText(username)
                // Height 30dp, with 10dp side margins, all converted to pixels.
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DimenUtil.dip2px(this@UserInfoActivity, 30f)
                )
                params.leftMargin = DimenUtil.dip2px(this@UserInfoActivity, 10f)
                params.rightMargin = DimenUtil.dip2px(this@UserInfoActivity, 10f)
                layoutParams = params
            }
            findViewById<RelativeLayout>(R.id.name_layout).setOnClickListener {
                val dialog = MaterialDialog(this@UserInfoActivity)
                // the edit text may still be attached to a previously shown dialog
                (nameET!!.parent as? ViewGroup)?.removeView(nameET)
                // Android throws when a view that already has a parent is added to another parent,
                // so the removal above has to happen first.
                dialog.customView(view = nameET!!)
                // The update button reads whatever is in the shared EditText; cancel only closes
                // the dialog.
                dialog.positiveButton(R.string.update, click = { updateName() })
                dialog.negativeButton(R.string.cancel, click = { })

                dialog.show()
            }

            //image layout
            if (!photoUrl.isNullOrEmpty()) {
                ImageUtil.loadImageForUrl(findViewById<CircleImageView>(R.id.header_iv), photoUrl!!)
            } else {
                findViewById<CircleImageView>(R.id.header_iv).setImageResource(R.drawable.icon_profile)
            }
            findViewById<RelativeLayout>(R.id.image_layout).setOnClickListener { selectPhoto() }


        }

        findViewById<RelativeLayout>(R.id.workouts_layout).setOnClickListener {
            //switch to workout
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.exercises_layout).setOnClickListener {
            //switch to exercises
            val intent = Intent(this, ExerciseListActivity::class.java)
            // A fixed group labelled Favorites is passed under the extra key "group" for
            // ExerciseListActivity to read.
            val group = MuscleGroup(100, "Favorites", "favorites", "icon_favorites", 0)
            intent.putExtra("group", group)
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.notes_layout).setOnClickListener {
            //switch to moments
            val intent = Intent(this, MomentsActivity::class.java)
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.articles_layout).setOnClickListener {
            //switch to articles
            val intent = Intent(this, ArticleFavActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * The counts are recomputed on every resume, so totals changed in the linked screens show up
     * when the user returns.
     */
    override fun onResume() {
        super.onResume()

        val workouts = ProfileUtil.totalWorkoutNumber(this)
        this.findViewById<TextView>(R.id.workouts_times_tv).text = workouts.toString()

        val favorites = ProfileUtil.totalFavorites(this)
        this.findViewById<TextView>(R.id.exercises_times_tv).text = favorites.toString()

        val notes = ProfileUtil.totalNotes(this)
        this.findViewById<TextView>(R.id.notes_times_tv).text = notes.toString()

        val articles = ProfileUtil.totalArticles(this)
        this.findViewById<TextView>(R.id.articles_times_tv).text = articles.toString()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.userinfo_actions, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {

            // The backup item is consumed here by returning true; every other item goes to the
            // base class.
            R.id.to_backup -> {
                startActivity(Intent(this, BackupActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Allows one image, crops it to a 1:1 square with rotation off, and compresses it at quality
     * 80 before the callback runs.
     */
    private fun selectPhoto() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.SINGLE)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .enableCrop(true)
            .showCropGrid(true)
            .withAspectRatio(1, 1)
            .rotateEnabled(false)
            .compress(true)
            .compressQuality(80)
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: MutableList<LocalMedia?>?) {
                    // A null result returns before any dialog or upload starts.
                    if (result == null) return

                    val localMedia = result[0]
                    // Takes the compressed file first, then the cropped one, then the original
                    // path.
                    val imagePath = localMedia?.compressPath ?: localMedia?.cutPath ?: localMedia?.path
                    // The loading dialog stays up across both network steps and is dismissed
                    // either on upload failure or when the profile update finishes.
                    val dialog = LoadingDialog(this@UserInfoActivity)
                    dialog.show()
                    val photo = BmobFile(File(imagePath!!))
                    photo.upload(object : UploadFileListener() {
                        override fun done(e: BmobException?) {
                            // Upload failed: nothing is saved to the user, so the dialog is closed
                            // here, and error 211 also ends the session.
                            if (e != null) {
                                dialog.dismiss()
                                Toast.makeText(this@UserInfoActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                                if (e.errorCode == 211) { //身份过期
                                    BmobUser.logOut()
                                    finish()
                                }
                            } else {
                                val currentUser = BmobUser.getCurrentUser(FPUser::class.java)
                                // The old URL is read before it is overwritten so that the
                                // previous file can be deleted once the new URL has been saved.
                                val oldPhotoUrl = currentUser.photoUrl
                                currentUser.photoUrl = photo.fileUrl
                                currentUser.update(object: UpdateListener() {
                                    override fun done(e: BmobException?) {
                                        dialog.dismiss()
                                        if (e != null) {
                                            Toast.makeText(this@UserInfoActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                                            if (e.errorCode == 211) { //身份过期
                                                BmobUser.logOut()
                                                finish()
                                            }
                                        } else {
                                            //show the photo
                                            val icon = findViewById<CircleImageView>(R.id.header_iv)
                                            // The new image appears only after the user record has
                                            // been updated.
                                            ImageUtil.loadImageForUrl(icon, photo.fileUrl)
                                            //delete old photo
                                            if (oldPhotoUrl != null) {
                                                // deleteBatch takes an array, so the single old URL
                                                // is wrapped in one.
                                                val fileUrls: Array<String> = arrayOf(oldPhotoUrl)
                                                BmobFile.deleteBatch(fileUrls, object : DeleteBatchListener() {
                                                    override fun done(p0: Array<out String>?, p1: BmobException?) {
                                                        // A failed deletion is only logged, because the
                                                        // profile already points at the new photo.
                                                        if (p1 != null) {
                                                            LogUtil.d("file del", p1.localizedMessage)
                                                        }
                                                    }
                                                })
                                            }
                                        }
                                    }
                                })

                            }
                        }

                    })
                }

                override fun onCancel() {}
            })
    }


    /**
     * Called from the dialog's update button. An empty name is rejected with a toast before any
     * network call. Only isEmpty is checked, so a name of only spaces is sent.
     */
    fun updateName() {
        val username = nameET!!.text.toString()
        if (username.isEmpty()) {
            Toast.makeText(this, R.string.fill_all_data, Toast.LENGTH_SHORT).show()
            return
        }

        val indicator = LoadingDialog(this)
        indicator.show()

        // The name is set on the local user object before the request, and the on-screen label
        // changes only when the update succeeds.
        user!!.username = username
        user!!.update(object : UpdateListener() {
            override fun done(e: BmobException?) {
                indicator.dismiss()
                if (e != null) {
                    Toast.makeText(this@UserInfoActivity, e.localizedMessage, Toast.LENGTH_SHORT).show()
                    // Same handling as the avatar path: error 211 logs out and closes this screen.
                    if (e.errorCode == 211) { //身份过期
                        BmobUser.logOut()
                        finish()
                    }
                } else {
                    Toast.makeText(this@UserInfoActivity, R.string.save_successfully, Toast.LENGTH_SHORT).show()
                    // Reads the name back from the saved user object rather than from the
                    // EditText.
                    findViewById<TextView>(R.id.name_tv).text = user!!.username
                }
            }

        })
    }
}
