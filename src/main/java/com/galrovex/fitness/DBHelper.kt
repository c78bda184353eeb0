/*
 * Creates the tables of the user's own database on first open. Every statement uses IF NOT EXISTS,
 * so running onCreate again only adds tables that are missing. Other classes read and write these
 * tables with raw SQL, such as ExerciseLogAddActivity and ResultListTask, so a column renamed here
 * must also be renamed in their query strings.
 */
package com.galrovex.fitness

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The user's own data: data.db, the file that BackupActivity zips and restores. */
class DBHelper(context: Context) : SQLiteOpenHelper(context, "data.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // height holds the weight, or the minutes for cardio, and reps the repetitions. For a
        // superset, these and distance hold two values joined by ';', and multi_action_ids/types
        // name the two parts.
        db.execSQL("CREATE TABLE IF NOT EXISTS workout_log (id INTEGER PRIMARY KEY AUTOINCREMENT, action_id INTEGER, action_type INTEGER, height TEXT, reps TEXT, assist INTEGER DEFAULT 0, unit TEXT, date TEXT, time TEXT, distance TEXT, multi_action_ids TEXT, multi_action_types TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS workout_log_note (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, note TEXT, time TEXT, img_local TEXT, img_remote TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS exercise_favorites (id INTEGER PRIMARY KEY AUTOINCREMENT, action_id INTEGER, action_type INTEGER)")
        db.execSQL("CREATE TABLE IF NOT EXISTS paper_favorites (objectId TEXT PRIMARY KEY, cateId TEXT, title TEXT, image TEXT, url TEXT, type INTEGER DEFAULT 0, time INTEGER)")
        db.execSQL("CREATE TABLE IF NOT EXISTS body_stats_log (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, gender TEXT, age TEXT, height TEXT, weight TEXT, fat TEXT, chest TEXT, waist TEXT, hips TEXT, biceps_left TEXT, biceps_right TEXT, thighs_left TEXT, thighs_right TEXT, calves_left TEXT, calves_right TEXT, bmi TEXT, date TEXT, time TEXT, unit TEXT)")
        val exerciseColumns = "id INTEGER PRIMARY KEY AUTOINCREMENT, musclegroup TEXT, primary_muscle TEXT, secondary_muscle TEXT, name TEXT, icon TEXT, image TEXT, description TEXT, isHidden INTEGER DEFAULT 0"
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_exercises ($exerciseColumns)")
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_superset_exercises ($exerciseColumns, exercise_1 TEXT, exercise_1_type INTEGER, exercise_2 TEXT, exercise_2_type INTEGER)")
        // desc is quoted because DESC is an SQL keyword.
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_plans (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, \"desc\" TEXT, image TEXT, type INTEGER, sub_type TEXT, period INTEGER, exercises TEXT, headers TEXT, reps_list TEXT, time INTEGER)")
        db.execSQL("CREATE TABLE IF NOT EXISTS plan_done (id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, pname TEXT, dayIndex INTEGER, isCustom INTEGER, date INTEGER, duration INTEGER, calories TEXT, ptype INTEGER)")
        db.execSQL("CREATE TABLE IF NOT EXISTS widgets (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, subType INTEGER, type_name TEXT, exercise_id INTEGER, exercise_type INTEGER, subType_name TEXT, body_part_type INTEGER, body_part_name TEXT)")
    }

    /**
     * Re-running onCreate adds any table that is new since the old version, but leaves existing
     * tables and their columns unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }
}
