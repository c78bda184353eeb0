/*
 * Wraps one private SharedPreferences file named data with typed getters and setters. Each call
 * gets the preferences through getPreferences. Any exception is logged through LogUtil: a read
 * then returns the given default and a write makes no change. Writes use apply(), so the in-memory
 * values change at once and the disk write happens in the background.
 */
package com.galrovex.fitness.utils

import android.content.Context
import android.content.SharedPreferences

object SharedPref {

    private const val PREFS_NAME = "data"

    private const val TAG = "SharedPref"



    fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean {
        try {
            val pref = getPreferences(context)
            // If the key holds a value of another type, getBoolean throws ClassCastException,
            // which is caught so the caller gets defValue.
            return pref.getBoolean(key, defValue)
        } catch (e: Exception) {
            LogUtil.e(TAG, "getBoolean error, return defValue")
        }

        return defValue
    }

    fun setBoolean(context: Context, key: String, value: Boolean) {
        try {
            val pref = getPreferences(context)
            // apply() returns before the disk write, so a later getBoolean in the same process
            // already sees the new value.
            pref.edit().putBoolean(key, value).apply()
        } catch (e: Exception) {
            LogUtil.e(TAG, "setBoolean error")
        }
    }

    fun getInt(context: Context, key: String, defValue: Int): Int {
        try {
            val pref = getPreferences(context)
            // A key stored as another type, such as a Long, throws here and falls back to
            // defValue.
            return pref.getInt(key, defValue)
        } catch (e: Exception) {
            LogUtil.e(TAG, "getInt error, return defValue")
        }

        return defValue
    }

    fun setInt(context: Context, key: String, value: Int) {
        try {
            val pref = getPreferences(context)
            pref.edit().putInt(key, value).apply()
        } catch (e: Exception) {
            LogUtil.e(TAG, "setInt error")
        }

    }

    fun getLong(context: Context, key: String, defValue: Long): Long {
        try {
            val pref = getPreferences(context)
            return pref.getLong(key, defValue)
        } catch (e: Exception) {
            LogUtil.e(TAG, "getLong error, return defValue")
        }

        return defValue
    }

    fun setLong(context: Context, key: String, value: Long) {
        try {
            val pref = getPreferences(context)
            pref.edit().putLong(key, value).apply()
        } catch (e: Exception) {
            LogUtil.e(TAG, "setLong error")
        }

    }

    /**
     * JvmOverloads also creates a two-argument form for Java callers, with null as the default.
     */
    @JvmOverloads
    fun getString(context: Context, key: String, defValue: String? = null): String? {
        try {
            val pref = getPreferences(context)
            // An absent key returns defValue, which may be null.
            return pref.getString(key, defValue)
        } catch (e: Exception) {
            LogUtil.e(TAG, "getString error, return defValue")
        }

        return defValue
    }

    fun setString(context: Context, key: String, value: String) {
        try {
            val pref = getPreferences(context)
            pref.edit().putString(key, value).apply()
        } catch (e: Exception) {
            LogUtil.e(TAG, "setString error")
        }

    }

    fun remove(context: Context, key: String) {
        try {
            val pref = getPreferences(context)
            // Removing a key that does not exist is not an error and changes nothing.
            pref.edit().remove(key).apply()
        } catch (e: Exception) {
            LogUtil.e(TAG, "remove error")
        }

    }


    /**
     * Every accessor shares this one file; MODE_PRIVATE keeps it to this app's user id.
     */
    fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
}
