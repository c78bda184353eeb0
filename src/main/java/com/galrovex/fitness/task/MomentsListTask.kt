/*
 * Loads workout notes from workout_log_note, either all of them or only those for one date. It
 * returns them as Note objects sorted with NoteDateComparotor. Note text is stored Base64-encoded
 * by MomentsTask and is decoded here. Missing image paths become empty strings.
 */
package com.galrovex.fitness.task

import android.content.Context
import android.util.Base64

import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.Note
import com.galrovex.fitness.model.NoteDateComparotor

import java.util.Collections

class MomentsListTask(context: Context) : DataAsyncTask<List<Note>>() {

    companion object {
        const val QUERY_ALL = "query_all"
        const val QUERY_BY_DATE = "query_by_date"
    }

    private val dbHelper = DBHelper(context)

    override fun doInBackground(vararg params: String?): List<Note> {
        // Only QUERY_ALL reads the whole table. Any other value in params[0] filters by the date
        // given in params[1].
        val cursor = if (params[0] == QUERY_ALL) {
            dbHelper.readableDatabase.rawQuery("SELECT * FROM workout_log_note", null)
        } else {
            dbHelper.readableDatabase.rawQuery("SELECT * FROM workout_log_note WHERE date=?", arrayOf(params[1] ?: ""))
        }

        val momentsList = ArrayList<Note>()

        cursor.use {
            if (it.moveToFirst()) {
                do {
                    val id = it.getString(it.getColumnIndex("id"))
                    val date = it.getString(it.getColumnIndex("date"))
                    val encodedNote = it.getString(it.getColumnIndex("note"))
                    val remoteImg = it.getString(it.getColumnIndex("img_remote"))
                    val localImg = it.getString(it.getColumnIndex("img_local"))

                    // 編碼後的筆記內容要使用 Base64 還原為原始內容
                    val note = String(Base64.decode(encodedNote, Base64.DEFAULT))

                    val moments = Note().apply {
                        this.id = id
                        this.date = date
                        this.note = note
                        // Null image columns, as left when a note was inserted without images,
                        // become empty strings.
                        this.remoteImg = remoteImg ?: ""
                        this.localImg = localImg ?: ""
                    }

                    momentsList.add(moments)
                } while (it.moveToNext())
            }
        }

        Collections.sort(momentsList, NoteDateComparotor())
        dbHelper.close()

        return momentsList
    }

}
