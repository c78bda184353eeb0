/*
 * Stores and reads the result view mode as an int in SharedPref under one key, and reads 0 when it
 * is unset.
 */
package com.galrovex.fitness.utils

import com.galrovex.fitness.App

object UserConfig {
    const val RESULT_VIEW_MODE = "result_view_mode"
    fun setResultViewMode(mode: Int) {
        SharedPref.setInt(App.context, RESULT_VIEW_MODE, mode)
    }
    fun getResultViewMode(): Int {
        return SharedPref.getInt(App.context, RESULT_VIEW_MODE, 0)
    }
}
