/*
 * MuscleCell is a Parcelable muscle entry that pairs a name key with an image string and a
 * selection flag, so lists of cells can be passed between Android components. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them: name, image, then
 * selected as an int. Reordering either side would corrupt the data read back. The CREATOR
 * companion supplies the parcel factory and builds fresh front and back lists.
 */
package com.galrovex.fitness.model

import android.os.Parcel
import android.os.Parcelable

class MuscleCell(val name: String, val image: String, var selected: Boolean = false) : Parcelable {
    /**
     * The non-null assertions depend on writeToParcel always writing the two non-null vals first.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() == 1)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(image)
        // Stored as 1 or 0 because the reading constructor treats only 1 as selected.
        if (selected)
            parcel.writeInt(1)
        else
            parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR when unparcelling, which is why the companion
     * carries that name.
     */
    companion object CREATOR : Parcelable.Creator<MuscleCell> {
        override fun createFromParcel(parcel: Parcel): MuscleCell {
            return MuscleCell(parcel)
        }

        override fun newArray(size: Int): Array<MuscleCell?> {
            return arrayOfNulls(size)
        }

        /**
         * Builds a new list on each call, so toggling selected on one copy does not affect
         * another. All ten cells start unselected.
         */
        fun front(): List<MuscleCell> {
            val frontMuscleList: MutableList<MuscleCell> = ArrayList()
            // The first argument is the snake_case name key, and the second is stored as image.
            frontMuscleList.add(MuscleCell("deltoid", "Deltoid"))
            frontMuscleList.add(MuscleCell("biceps_brachii", "Biceps Brachii"))
            frontMuscleList.add(MuscleCell("pectoralis_major", "Pectoralis Major"))
            frontMuscleList.add(MuscleCell("brachioradialis", "Brachioradialis"))
            frontMuscleList.add(MuscleCell("flexor_carpi_ulnaris", "Flexor Carpi Ulnaris"))
            frontMuscleList.add(MuscleCell("rectus_abdominis", "Rectus Abdominis"))
            frontMuscleList.add(MuscleCell("external_oblique", "External Oblique"))
            frontMuscleList.add(MuscleCell("adductor", "Adductor"))
            frontMuscleList.add(MuscleCell("quadriceps_femoris", "Quadriceps Femoris"))
            frontMuscleList.add(MuscleCell("tibialis_anterior", "Tibialis Anterior"))
            return frontMuscleList
        }

        /**
         * Same pattern as front, with seven unselected cells.
         */
        fun back(): List<MuscleCell> {
            val backMuscleList: MutableList<MuscleCell> = ArrayList()
            backMuscleList.add(MuscleCell("trapezius", "Trapezius"))
            backMuscleList.add(MuscleCell("infraspinatus", "Infraspinatus"))
            backMuscleList.add(MuscleCell("triceps_brachii", "Triceps Brachii"))
            backMuscleList.add(MuscleCell("latissimus_dorsi", "Latissimus Dorsi"))
            backMuscleList.add(MuscleCell("gluteus_maximus", "Gluteus Maximus"))
            backMuscleList.add(MuscleCell("biceps_femoris", "Biceps Femoris"))
            backMuscleList.add(MuscleCell("gastrocnemius", "Gastrocnemius"))
            return backMuscleList
        }
    }
}
