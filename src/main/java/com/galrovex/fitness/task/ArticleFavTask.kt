/*
 * Checks or toggles whether one article is saved in paper_favorites, choosing the action from the
 * first task parameter. QUERY returns the number of rows with the article's objectId.
 * INSERT_OR_DELETE inserts the article when no row exists and deletes its rows otherwise. Any
 * other parameter returns 0 without touching the table, and the helper is closed on every path.
 */
package com.galrovex.fitness.task

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE
import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.Article

class ArticleFavTask(
    context: Context, private val article: Article
) : DataAsyncTask<Int>() {

    private val dbHelper = DBHelper(context)

    override fun doInBackground(vararg params: String): Int {
        val rst: Int
        val sqLiteDatabase = dbHelper.writableDatabase
        // params[0] must be present; calling the task with no parameters throws
        // ArrayIndexOutOfBoundsException.
        when (params[0]) {
            QUERY -> {
                sqLiteDatabase.rawQuery(
                    "SELECT COUNT(*) FROM paper_favorites WHERE objectId=?", arrayOf(article.objectId)
                ).use {
                    rst = if (it.moveToFirst()) it.getInt(0) else 0
                }
            }
            INSERT_OR_DELETE -> {
                // The result depends on the branch: an insert yields the new row id as an Int, or
                // -1 if the insert fails, and a delete yields the number of rows removed. For
                // example, toggling an unsaved article returns its row id, and toggling it again
                // returns 1.
                rst = sqLiteDatabase.rawQuery(
                    "SELECT COUNT(*) FROM paper_favorites WHERE objectId=?", arrayOf(article.objectId)
                ).use {
                    if (!it.moveToFirst()) {
                        0
                    } else {
                        val count = it.getInt(0)
                        if (count == 0) {
                            val contentValues = ContentValues()
                            contentValues.put("objectId", article.objectId)
                            contentValues.put("cateId", article.cateId)
                            contentValues.put("title", article.title)
                            contentValues.put("image", article.image)
                            contentValues.put("url", article.url)
                            // type is always 0 here, and time holds the insert moment in
                            // milliseconds, which the favorites list sorts by.
                            contentValues.put("type", 0)
                            contentValues.put("time", System.currentTimeMillis())
                            sqLiteDatabase.insertWithOnConflict(
                                "paper_favorites",
                                null,
                                contentValues,
                                CONFLICT_REPLACE
                            ).toInt()
                        } else {
                            sqLiteDatabase.delete(
                                "paper_favorites", "objectId=?",
                                arrayOf(article.objectId))
                        }
                    }
                }
            }
            else -> {
                rst = 0
            }
        }
        dbHelper.close()
        return rst
    }

    companion object {
        const val QUERY = "query"
        /**
         * The toggle action's key string is "id", so callers must pass the constant rather than a
         * literal such as "insert".
         */
        const val INSERT_OR_DELETE = "id"
    }
}
