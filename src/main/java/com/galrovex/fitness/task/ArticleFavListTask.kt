/*
 * Loads every saved article from paper_favorites on the background thread, newest time first,
 * turning each row into an Article; an empty table gives an empty list.
 */
package com.galrovex.fitness.task

import android.content.Context
import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.Article

class ArticleFavListTask(
    context: Context
) : DataAsyncTask<ArrayList<Article>>() {

    private val dbHelper = DBHelper(context)

    override fun doInBackground(vararg params: String): ArrayList<Article> {
        val articles = ArrayList<Article>()
        dbHelper.readableDatabase.rawQuery(
            "SELECT * FROM paper_favorites ORDER BY time DESC", null
        ).use {
            if (it.moveToFirst()) {
                do {
                    val id = it.getString(it.getColumnIndex("objectId"))
                    val cateId = it.getString(it.getColumnIndex("cateId"))
                    val title = it.getString(it.getColumnIndex("title"))
                    val image = it.getString(it.getColumnIndex("image"))
                    val url = it.getString(it.getColumnIndex("url"))
                    // Only the id, category, title, image and url are stored, so the remaining
                    // Article arguments are filled with empty strings.
                    articles.add(Article(cateId, "", id, title, "", image, url))
                } while (it.moveToNext())
            }
        }
        // Closed after use has already closed the cursor; each task creates its own DBHelper.
        dbHelper.close()
        return articles
    }
}
