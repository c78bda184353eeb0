/*
 * Models one exercise, packs it into an Android Parcel and fills list views with its icon, name
 * and muscle labels. When actionType is 0, icon and name go through ImageUtil and ResourceUtil;
 * any other value shows the name as it is and loads the icon from a file in the external cache
 * directory. A superset is modelled by the nested exercise1 and exercise2, which are parcelled
 * after the sixteen constructor values. The secondary constructor and CREATOR must read values in
 * exactly the order writeToParcel writes them.
 */
package com.galrovex.fitness.model

import android.app.Activity
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.galrovex.fitness.R
import com.galrovex.fitness.utils.ImageUtil
import com.galrovex.fitness.utils.ResourceUtil
import java.io.File

class Exercise(var id: Int,
               val group: String?,
               val primary: String?,
               val secondary: String?,
               val name: String?,
               val icon: String?,
               val image: String?,
               val desc: String?,
               var headers: String? = null,
               var actionType: Int = 0,
               var hidden: Int = 0,
               var isBodyWeight: Int = 0,
               var exercise1Id: String? = null,
               var exercise1Type: Int = 0,
               var exercise2Id: String? = null,
               var exercise2Type: Int = 0) : Parcelable {

    /**
     * The secondary constructor does not set these; CREATOR sets them after it has read the
     * sixteen primary values.
     */
    var exercise1: Exercise? = null
    var exercise2: Exercise? = null

    /**
     * These lists are not constructor parameters, so they are written to the parcel last and read
     * back by CREATOR.
     */
    var repsListForPlan: ArrayList<String> = ArrayList()
    var weightListForPlan: ArrayList<String> = ArrayList()

    /**
     * The match is exact and case-sensitive, so a group of "cardio" does not count.
     */
    val isCardio: Boolean
        get() = group == "Cardio"

    val isStretch: Boolean
        get() = group == "Stretch"


    /**
     * Reads only the first sixteen values, in the same order that writeToParcel writes them; if
     * one read is out of order, every later value shifts into the wrong field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(group)
        parcel.writeString(primary)
        parcel.writeString(secondary)
        parcel.writeString(name)
        parcel.writeString(icon)
        parcel.writeString(image)
        parcel.writeString(desc)
        parcel.writeString(headers)
        parcel.writeInt(actionType)
        parcel.writeInt(hidden)
        parcel.writeInt(isBodyWeight)
        parcel.writeString(exercise1Id)
        parcel.writeInt(exercise1Type)
        parcel.writeString(exercise2Id)
        parcel.writeInt(exercise2Type)
        // A null nested exercise is written as a null marker, and readParcelable in CREATOR turns
        // it back into null.
        parcel.writeParcelable(exercise1, flags)
        parcel.writeParcelable(exercise2, flags)
        // Must come after both nested exercises so the write order matches the read order in
        // CREATOR.
        parcel.writeList(repsListForPlan as List<Any?>)
        parcel.writeList(weightListForPlan as List<Any?>)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun setIcon(imageView: ImageView, activity: Activity) {
        if(actionType == 0) {
            ImageUtil.loadImage(imageView, "$icon@2x.webp")
        } else {
            // Only this exact file name uses the bundled drawable; every other icon is read as a
            // file.
            if(icon == "icon_default_custom_exercise.png") {
                imageView.setImageResource(R.drawable.icon_default_custom_exercise)
            } else {
                // Memory and disk caching are both turned off, so a file replaced under the same
                // name is always read again from storage.
                Glide.with(activity)
                    .load(File(activity.externalCacheDir.toString() + "/" + icon))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(imageView)
            }
        }
    }

    fun setName(textView: TextView) {
        if(actionType == 0) {
            ResourceUtil.setText(textView, name)
        } else {
            textView.text = name
        }
    }

    // Shows "primary · secondary" muscle names, looked up as string resources.
    fun setMuscle(textView: TextView, context: Context) {
        var muscleStr = ""
        primary?.let {
            // Muscle names become resource keys, so "Upper Back" is looked up as "upper_back".
            val primaryString = it.toLowerCase().replace(" ", "_")
            muscleStr = ResourceUtil.getString(context, primaryString, "") ?: ""
        }
        secondary?.let {
            val secondaryString = it.toLowerCase().replace(" ", "_")
            // An empty secondary adds nothing, so no trailing separator appears.
            if(secondaryString.isNotEmpty()) {
                muscleStr += " · ${ResourceUtil.getString(context, secondaryString, "") ?: ""}"
            }
        }
        textView.text = muscleStr
    }

    /**
     * Each nested exercise fills only its own pair of views; when one is null, its views keep
     * whatever they showed before.
     */
    fun setSupersetIconsAndNames(imageView1: ImageView, textView1: TextView, imageView2: ImageView, textView2: TextView, activity: Activity) {
        exercise1?.let {
            it.setIcon(imageView1, activity)
            it.setName(textView1)
        }
        exercise2?.let {
            it.setIcon(imageView2, activity)
            it.setName(textView2)
        }
    }

    companion object CREATOR : Parcelable.Creator<Exercise> {
        override fun createFromParcel(parcel: Parcel): Exercise {
            val exercise = Exercise(parcel)
            exercise.exercise1 = parcel.readParcelable(Exercise::class.java.classLoader)
            exercise.exercise2 = parcel.readParcelable(Exercise::class.java.classLoader)

            // The two lists are read back in the order they were written, reps first and then
            // weight.
            exercise.repsListForPlan = parcel.readArrayList(ClassLoader.getSystemClassLoader()) as ArrayList<String>
            exercise.weightListForPlan = parcel.readArrayList(ClassLoader.getSystemClassLoader()) as ArrayList<String>

            return exercise
        }

        override fun newArray(size: Int): Array<Exercise?> {
            return arrayOfNulls(size)
        }
    }
}
