/*
 * Counts rows in the app's SQLite tables for a profile summary and stores whether the user agreed
 * to the terms. Each counting method opens its own DBHelper and runs one COUNT query. It reads the
 * first column of the first row, then closes the helper. The result stays 0 when the cursor is
 * null or has no row. The terms flag is kept through SharedPref under the key isAgreedUserTerms.
 */
package com.galrovex.fitness.utils

import android.content.Context

import com.galrovex.fitness.App
import com.galrovex.fitness.DBHelper

object ProfileUtil {
    fun totalWorkoutNumber(context: Context): Int {
        var totalWorkoutNumber = 0

        val db = DBHelper(context)
        // Counts distinct dates, not rows, so three log rows spread over two dates give 2.
        val cur = db.readableDatabase.rawQuery("SELECT COUNT(DISTINCT date) FROM workout_log", null)

        // use closes the cursor before the helper is closed below.
        cur?.use {
            if (cur.moveToFirst()) totalWorkoutNumber = cur.getInt(0)
        }

        db.close()

        return totalWorkoutNumber
    }

    fun totalFavorites(context: Context): Int {
        var totalFavorites = 0

        val db = DBHelper(context)

        // exercise
        var cur = db.readableDatabase.rawQuery("SELECT COUNT(*) FROM exercise_favorites", null)
        // Only exercise_favorites is counted here, while paper_favorites is counted by
        // totalArticles.
        cur?.use {
            if (cur.moveToFirst()) totalFavorites = cur.getInt(0)
        }

        db.close()

        return totalFavorites
    }

    fun totalNotes(context: Context): Int {
        var totalNotes = 0

        val db = DBHelper(context)
        var cur = db.readableDatabase.rawQuery("SELECT COUNT(*) FROM workout_log_note", null)

        cur?.use {
            if (cur.moveToFirst()) totalNotes = cur.getInt(0)
        }

        db.close()

        return totalNotes
    }

    fun totalArticles(context: Context): Int {
        var totalArticles = 0

        val db = DBHelper(context)
        var cur = db.readableDatabase.rawQuery("SELECT COUNT(*) FROM paper_favorites", null)

        cur?.use {
            if (cur.moveToFirst()) totalArticles = cur.getInt(0)
        }

        db.close()

        return totalArticles
    }

    fun isAgreedUserTerms(): Boolean {
        // Reads false until setAgreedUserTerms has run, and nothing here sets it back to false.
        return SharedPref.getBoolean(App.context, "isAgreedUserTerms", false)
    }

    fun setAgreedUserTerms() {
        SharedPref.setBoolean(App.context, "isAgreedUserTerms", true)
    }
}
