/*
 * Reads every row of the exercise_favorites table in the background and returns them as
 * ExerciseFavorite objects, newest first. It calls initDBIfNotExists before querying and closes
 * the helper before returning.
 */
package com.galrovex.fitness.task

import android.content.Context

import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.ExerciseFavorite

/**
 * 找出動作收藏清單的非同步任務
 */
class FavoriteListTask(context: Context) : ActionDataTask<List<ExerciseFavorite>>(context) {
    private val dbHelper = DBHelper(context)

    override fun doInBackground(vararg params: String): List<ExerciseFavorite> {
        initDBIfNotExists()

        val favoriteList = ArrayList<ExerciseFavorite>()

        // Rows arrive in the order the query returns them, and the reverse below turns ids 1, 2, 3
        // into 3, 2, 1. An empty table yields an empty list.
        dbHelper.writableDatabase.rawQuery("SELECT * FROM exercise_favorites", null)?.use {
            if (it.moveToFirst()) {
                do {
                    val id = it.getInt(it.getColumnIndex("id"))
                    val actionId = it.getInt(it.getColumnIndex("action_id"))
                    val actionType = it.getInt(it.getColumnIndex("action_type"))
                    val favorite = ExerciseFavorite(id, actionId, actionType)

                    favoriteList.add(favorite)
                } while (it.moveToNext())
            }

            // 最新收藏的排在最前面
            favoriteList.reverse()
        }

        dbHelper.close()

        return favoriteList
    }

}
