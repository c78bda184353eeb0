/*
 * Holds one body-measurement record as strings, filled key by key through setValue and read back
 * through findValue, which converts lengths and weights via UnitUtil using the record's own unit
 * field. The same string keys drive setValue, findValue and the companion getUnit, so adding a
 * measurement means adding a branch to each. Fields default to empty strings, and getUnit supplies
 * a label for each key from UnitUtil's current unit settings.
 */
package com.galrovex.fitness.model

import com.galrovex.fitness.utils.UnitUtil

class BodyStat{
    var id: String = ""
    var name: String = ""
    var gender: String = ""
    var age: String = ""

    var height: String = ""
    var weight: String = ""
    var fat: String = ""
    var chest: String = ""
    var waist: String = ""
    var hips: String = ""
    var bicepsLeft: String = ""
    var bicepsRight: String = ""
    var thighsLeft: String = ""
    var thighsRight: String = ""
    var calvesLeft: String = ""
    var calvesRight: String = ""
    var date: String = ""
    var time: String = ""
    var unit: String = ""
    var bmi: String = ""

    var date_yyyyMM = ""

    /**
     * Keys are snake_case names such as biceps_left, which map to camelCase fields; a null value
     * is stored as an empty string and an unrecognised key is silently ignored.
     */
    public fun setValue(bodyPart: String?, value: String?){
        when (bodyPart) {
            "id" -> id = value ?: ""
            "name" -> name = value ?: ""
            "gender" -> gender = value ?: ""
            "age" -> age = value ?: ""

            "height" -> height = value ?: ""
            "weight" -> weight = value ?: ""
            "fat" -> fat = value ?: ""

            "chest" -> chest = value ?: ""
            "waist" -> waist = value ?: ""
            "hips" -> hips = value ?: ""

            "biceps_left" -> bicepsLeft = value ?: ""
            "biceps_right" -> bicepsRight = value ?: ""

            "thighs_left" -> thighsLeft = value ?: ""
            "thighs_right" -> thighsRight = value ?: ""

            "calves_left" -> calvesLeft = value ?: ""
            "calves_right" -> calvesRight = value ?: ""

            "date" -> date = value ?: ""
            "time" -> time = value ?: ""
            "unit" -> unit = value ?: ""
            "bmi" -> bmi = value ?: ""
        }
    }
    /**
     * Lengths go through UnitUtil.convertLengthValue and weight through convertWeightValue, both
     * given the stored unit; fat and bmi are returned unchanged. Keys such as id, age, date, or
     * unknown ones fall through to the empty string at the end.
     */
    fun findValue(bodyPart: String?):String?{
        when (bodyPart) {
            "height" -> return UnitUtil.convertLengthValue(height, unit)
            "weight" -> return UnitUtil.convertWeightValue(weight, unit)
            "fat" -> return fat

            "chest" -> return UnitUtil.convertLengthValue(chest, unit)
            "waist" -> return UnitUtil.convertLengthValue(waist, unit)
            "hips" -> return UnitUtil.convertLengthValue(hips, unit)

            "biceps_left" -> return UnitUtil.convertLengthValue(bicepsLeft, unit)
            "biceps_right" -> return UnitUtil.convertLengthValue(bicepsRight, unit)

            "thighs_left" -> return UnitUtil.convertLengthValue(thighsLeft, unit)
            "thighs_right" -> return UnitUtil.convertLengthValue(thighsRight, unit)

            "calves_left" -> return UnitUtil.convertLengthValue(calvesLeft, unit)
            "calves_right" -> return UnitUtil.convertLengthValue(calvesRight, unit)

            "bmi" -> return bmi
        }
        return ""
    }
    companion object{
        /**
         * Falls back to cm or kg when UnitUtil returns null, always uses % for fat, and also
         * accepts body_weight, which findValue does not; bmi and unknown keys get an empty string.
         */
        fun getUnit(bodyPart: String?): String {
            when (bodyPart) {
                "height" -> return UnitUtil.getLengthUnit() ?: "cm"
                "weight" -> return UnitUtil.getWeightUnit() ?: "kg"
                "body_weight" -> return UnitUtil.getWeightUnit() ?: "kg"
                "fat" -> return "%"

                "chest" -> return UnitUtil.getLengthUnit() ?: "cm"
                "waist" -> return UnitUtil.getLengthUnit() ?: "cm"
                "hips" -> return UnitUtil.getLengthUnit() ?: "cm"

                "biceps_left" -> return UnitUtil.getLengthUnit() ?: "cm"
                "biceps_right" -> return UnitUtil.getLengthUnit() ?: "cm"

                "thighs_left" -> return UnitUtil.getLengthUnit() ?: "cm"
                "thighs_right" -> return UnitUtil.getLengthUnit() ?: "cm"

                "calves_left" -> return UnitUtil.getLengthUnit() ?: "cm"
                "calves_right" -> return UnitUtil.getLengthUnit() ?: "cm"
            }
            return ""
        }
    }


}
