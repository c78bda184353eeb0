/*
 * Picks the icon filename a custom exercise should store and uploads a newly chosen icon to
 * Tencent COS. A subclass sets exercise and exerciseIcon, then calls handleImage. When a new icon
 * exists, handleImage copies it into the external cache under the chosen name and starts
 * uploadImage, returning the name without waiting for the upload.
 */
package com.galrovex.fitness.fragment

import cn.bmob.v3.BmobUser
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.FPUser
import com.galrovex.fitness.task.QCTask
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import java.io.File

open class ExerciseCustomBaseFragment : BaseFragment() {
    var exercise: Exercise? = null
    var exerciseIcon: File? = null

    private val service: CosXmlService = QCTask.service()
    private val bucket = QCTask.bucket()

    fun uploadImage(filename: String, path: String) {
        val cosPath = "custom_exercises/${filename}"
        val putObjectRequest = PutObjectRequest(bucket, cosPath, path)
        // The upload is asynchronous and both callbacks are empty, so success or failure is not
        // reported.
        service.putObjectAsync(putObjectRequest, object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
            }

            override fun onFail(
                request: CosXmlRequest,
                clientException: CosXmlClientException?,
                serviceException: CosXmlServiceException?
            ) {

            }
        })
    }

    fun handleImage(): String {

        // With no new icon, the exercise keeps its existing non-default icon or falls back to the
        // default name, and nothing is uploaded.
        if (exerciseIcon == null) {
            //no icon
            return if (exercise != null && exercise!!.icon != "icon_default_custom_exercise.png") {
                exercise!!.icon!!
            } else {
                "icon_default_custom_exercise.png"
            }
        }

        val user = BmobUser.getCurrentUser(FPUser::class.java)
        // The phone number is preferred and googleId is the fallback, giving names like
        // "<id>_<millis>.jpg".
        var filename: String = if (user.mobilePhoneNumber.isNullOrEmpty()) {
            "${user.googleId}_${System.currentTimeMillis()}.jpg"
        } else {
            "${user.mobilePhoneNumber}_${System.currentTimeMillis()}.jpg"
        }
        var path = "${context!!.externalCacheDir}/$filename"
        // An exercise that already has a custom icon reuses its name, so the upload replaces the
        // same object key.
        if (exercise != null && exercise!!.icon != "icon_default_custom_exercise.png") {
            filename = exercise!!.icon!!
            path = "${context!!.externalCacheDir}/${exercise!!.icon!!}"
        }
        // Overwrite is true so that an older cached copy with that name is replaced.
        exerciseIcon!!.copyTo(File(path), true)
        if (exerciseIcon != null && filename != "icon_default_custom_exercise.png")
            uploadImage(filename, path)
        return filename

    }
}
