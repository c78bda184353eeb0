/*
 * MuscleGroup is a Parcelable record of a muscle group with its exercise count. The Parcel
 * constructor reads id, group, name, icon and count in exactly the order writeToParcel writes
 * them.
 */
package com.galrovex.fitness.model

import android.os.Parcel
import android.os.Parcelable

class MuscleGroup(val id: Int, val group: String?, val name: String?, val icon: String?, var numberOfExercises: Int?) : Parcelable {
    /**
     * The three strings may come back null, which matches the nullable parameters.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(group)
        parcel.writeString(name)
        parcel.writeString(icon)
        // A null count is written as 0, so after unparcelling, numberOfExercises is 0 rather than
        // null.
        parcel.writeInt(numberOfExercises ?: 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MuscleGroup> {
        override fun createFromParcel(parcel: Parcel): MuscleGroup {
            return MuscleGroup(parcel)
        }

        override fun newArray(size: Int): Array<MuscleGroup?> {
            return arrayOfNulls(size)
        }
    }

}
