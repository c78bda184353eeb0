/*
 * Keeps the user's chosen weight and length units in SharedPref and converts numbers held as
 * strings between metric and imperial units. The setters accept only the two known codes for each
 * quantity, so the stored value is one of them or absent. When it is absent, the getter returns
 * the caller's default. To convert, the code compares the value's unit with the stored one, parses
 * the string with toFloat(), applies a fixed factor and formats the result with one decimal for
 * weight and two for length.
 */
package com.galrovex.fitness.utils

import com.galrovex.fitness.App

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object UnitUtil {
    const val WEIGHT_KG = "kg"
    const val WEIGHT_LBS = "lbs"
    private const val WEIGHT_UNIT = "weight_unit"
    fun getWeightUnit(defaultUnit: String? = WEIGHT_KG): String? {
        return SharedPref.getString(App.context, WEIGHT_UNIT, defaultUnit)
    }
    fun setWeightUnit(unit: String) {
        // Any other string is ignored silently and the previous choice stays in place.
        if (WEIGHT_KG == unit || WEIGHT_LBS == unit) {
            SharedPref.setString(App.context, WEIGHT_UNIT, unit)
        }
    }
    const val LENGTH_CM = "cm"
    const val LENGTH_INCH = "inch"
    private const val LENGTH_UNIT = "length_unit"
    fun getLengthUnit(defaultUnit: String? = LENGTH_CM): String? {
        return SharedPref.getString(App.context, LENGTH_UNIT, defaultUnit)
    }
    fun setLengthUnit(unit: String) {
        if (LENGTH_CM == unit || LENGTH_INCH == unit) {
            SharedPref.setString(App.context, LENGTH_UNIT, unit)
        }
    }
    val weightUnitText: String
        @JvmName("weightUnitTextValue") get() = getUnitTextForKey(getWeightUnit())
    val lengthUnitText: String
        @JvmName("lengthUnitTextValue") get() = getUnitTextForKey(getLengthUnit())
    fun getWeightUnitText() = weightUnitText
    fun getLengthUnitText() = lengthUnitText
    /**
     * The display text is the code itself, and null or any unknown value gives an empty string.
     */
    private fun getUnitTextForKey(stringKey: String?): String {
        when (stringKey) {
            WEIGHT_KG -> return WEIGHT_KG
            WEIGHT_LBS -> return WEIGHT_LBS
            LENGTH_CM -> return LENGTH_CM
            LENGTH_INCH -> return LENGTH_INCH
            else -> return ""
        }
    }
    /**
     * Converts from unit into the stored unit. For "10" in "kg" with "lbs" stored, 10 * 2.20462 =
     * 22.046, shown as "22.0". An unknown unit or matching units return value unchanged.
     */
    fun convertWeightValue(value: String?, unit: String?): String? {
        var resultValue = value
        if (unit != getWeightUnit()) {
            if (WEIGHT_KG == unit) {
                resultValue = kg2lbs(resultValue)
            } else if (WEIGHT_LBS == unit) {
                resultValue = lbs2kg(resultValue)
            }
        }
        return resultValue
    }
    fun convertLengthValue(value: String?, unit: String?): String? {
        var resultValue = value
        // This follows convertWeightValue: "10" in cm with inch stored gives 10 / 2.54 = 3.937,
        // shown as "3.94".
        if (unit != getLengthUnit()) {
            if (LENGTH_CM == unit) {
                resultValue = cm2inches(resultValue)
            } else if (LENGTH_INCH == unit) {
                resultValue = inches2cm(resultValue)
            }
        }
        return resultValue
    }
    private const val LBS_PER_KG = 2.20462262
    private const val KG_PER_LBS = 0.45359237
    private const val CM_PER_INCH = 2.54
    /**
     * With ".0" there is no leading zero, so 0.25 is shown as ".2" or ".3". The separator is
     * always ".", whatever the device's locale, since callers parse the results with toFloat().
     */
    private val format = DecimalFormat(".0", DecimalFormatSymbols(Locale.US))
    private val format2 = DecimalFormat(".00", DecimalFormatSymbols(Locale.US))
    /**
     * Null gives an empty string, and a non-numeric string makes toFloat() throw
     * NumberFormatException, which is not caught here.
     */
    fun lbs2kg(value: String?): String {
        if (value != null) {
            return format.format(value.toFloat() * KG_PER_LBS)
        }
        return ""
    }
    fun kg2lbs(value: String?): String {
        if (value != null) {
            return format.format(value.toFloat() * LBS_PER_KG)
        }
        return ""
    }
    /**
     * This uses two decimals where weight uses one: 5 inches becomes 12.7 and is shown as "12.70".
     */
    fun inches2cm(value: String?): String {
        if (value != null) {
            return format2.format(value.toFloat() * CM_PER_INCH)
        }
        return ""
    }
    fun cm2inches(value: String?): String {
        if (value != null) {
            return format2.format(value.toFloat() / CM_PER_INCH)
        }
        return ""
    }
}
