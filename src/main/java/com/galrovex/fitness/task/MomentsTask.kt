/*
 * Inserts, updates or deletes rows of workout_log_note, chosen by the flow constant in params[0].
 * Note text is Base64-encoded before it is stored, and MomentsListTask reverses this when reading.
 * INSERT returns the new row id, UPDATE and DELETE return the number of affected rows, and an
 * unknown flow returns 0.
 */
package com.galrovex.fitness.task

import android.content.ContentValues
import android.content.Context
import android.util.Base64

import com.galrovex.fitness.DBHelper

class MomentsTask(context: Context) : DataAsyncTask<Int>() {

    companion object {
        const val INSERT = "insert"
        const val UPDATE = "update"
        const val DELETE = "delete"
    }

    private val dbHelper = DBHelper(context)

    override fun doInBackground(vararg params: String?): Int {
        return when (params[0]) {
            INSERT -> {
                var id = 0

                // INSERT expects the date in params[1] and the note text in params[2]. Local and
                // remote image paths may follow in params[3] and params[4].
                dbHelper.writableDatabase.apply {
                    // 笔记内容使用 BASE64 編碼
                    val note = Base64.encodeToString(params[2]!!.toByteArray(), Base64.DEFAULT)
                    val date = params[1]!!
                    // The insert time is stored as epoch milliseconds in text form.
                    val time = System.currentTimeMillis().toString()

                    val contentValues = ContentValues().apply {
                        put("date", date)
                        put("note", note)
                        put("time", time)
                    }

                    // 如果笔记有附加图片，再把本地图片与雲端图片的位置记录下来
                    if (params.size > 3) {
                        contentValues.apply {
                            put("img_local", params[3])
                            put("img_remote", params[4])
                        }
                    }

                    insert("workout_log_note", null, contentValues)

                    // 取得最新插入的 ID 作為函式的回傳值
                    rawQuery("SELECT last_insert_rowid() FROM workout_log_note", null).use {
                        if (it.moveToLast()) {
                            id = it.getInt(0)
                        }
                        dbHelper.close()
                    }
                }

                id
            }
            UPDATE -> {
                // UPDATE expects the row id in params[1], then the date, note text, local image
                // and remote image in params[2] through params[5].
                with(dbHelper.writableDatabase) {
                    // 笔记内容使用 BASE64 編碼
                    val note = Base64.encodeToString(params[3]!!.toByteArray(), Base64.DEFAULT)
                    val date = params[2]!!

                    val contentValues = ContentValues().apply {
                        put("date", date)
                        put("note", note)
                        put("img_local", params[4])
                        put("img_remote", params[5])
                    }

                    val rows = update("workout_log_note", contentValues, "id=?", arrayOf(params[1]))
                    close()

                    rows
                }
            }
            DELETE -> {
                with(dbHelper.writableDatabase) {
                    val rows = delete("workout_log_note", "id=?", arrayOf(params[1]))
                    close()

                    rows
                }
            }
            else -> 0
        }
    }

}
