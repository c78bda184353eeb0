/*
 * Deletes the body_stats_log row whose id is given as the first task parameter, then returns the
 * remaining entries for bodyPart through queryBodyStats.
 */
package com.galrovex.fitness.task

import android.content.Context
import com.galrovex.fitness.model.BodyStat

class BodyStatDeleteTask(
    context: Context, private val bodyPart: String?
) : BodyStatTask(context) {

    override fun doInBackground(vararg params: String): List<BodyStat>? {
        dbHelper.writableDatabase.delete(
            "body_stats_log", "id=?", arrayOf(params[0]))
        return queryBodyStats(bodyPart)
    }
}
