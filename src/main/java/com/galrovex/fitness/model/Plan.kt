/*
 * Holds one workout plan's fields and makes it Parcelable so it can pass between Android
 * components. writeToParcel and the Parcel constructor must write and read the twelve fields in
 * the same order and types. Two computed flags classify a plan by its name.
 */
package com.galrovex.fitness.model

import android.os.Parcel
import android.os.Parcelable

class Plan(val id: Int, var name: String?, val eName: String?, var desc: String?,
           var exercises: String?, val period: Int, val headers: String?, val image: String?,
           val type: Int, val subType: Int, val weight: Int, var repsStr: String?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Field order here must match the reads in the Parcel constructor exactly; adding or
        // reordering a field in only one place shifts every later value.
        parcel.run {
            writeInt(id)
            writeString(name)
            writeString(eName)
            writeString(desc)
            writeString(exercises)
            writeInt(period)
            writeString(headers)
            writeString(image)
            writeInt(type)
            writeInt(subType)
            writeInt(weight)
            writeString(repsStr)
        }
    }

    companion object CREATOR : Parcelable.Creator<Plan> {
        override fun createFromParcel(parcel: Parcel): Plan {
            return Plan(parcel)
        }

        override fun newArray(size: Int): Array<Plan?> {
            return arrayOfNulls(size)
        }
    }

    val isAbAttack: Boolean get() {
        return if (name == "AB Attack 10") {
            true
        } else {
            false
        }
    }

    val isT25: Boolean get() {
        // Throws if name is null, unlike isAbAttack, which compares with == and just returns
        // false.
        return if (name!!.startsWith("T25")) {
            true
        } else {
            false
        }
    }

    fun abAttack10VideoUrl()  : String{
        return "http://cdn.fitness.example/videos/ab_attack_10.mp4"
    }

    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt(),
            parcel.readInt(), parcel.readString()) {
    }
}
