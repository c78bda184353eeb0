/*
 * Loads plans on a background thread from two databases, system plans first. The bundled plans
 * table is opened read-only from dbFile after initDBIfNotExists, and custom_plans is read from the
 * user's data.db. One mapper turns both cursors into Plan.
 */
package com.galrovex.fitness.task

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.Plan

/**
 * params[0]: "system" the built-in plans of the bundled database, "custom" the user's custom_plans
 * (mapped as TaskUtil.loadCustomPlanById does), "all" both.
 */
class PlanListTask(context: Context) : ActionDataTask<List<Plan>>(context) {

    /**
     * Only the application context is kept, not the caller's.
     */
    private val appContext = context.applicationContext

    override fun doInBackground(vararg params: String?): List<Plan> {
        val plans = ArrayList<Plan>()
        // Any value other than "custom" and "system", such as "all", loads both sources.
        if (params[0] != "custom") {
            initDBIfNotExists()
            val db = SQLiteDatabase.openDatabase(dbFile.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
            db.rawQuery("SELECT * FROM plans", null).use { while (it.moveToNext()) plans.add(it.toPlan(false)) }
            db.close()
        }
        if (params[0] != "system") {
            val helper = DBHelper(appContext)
            helper.readableDatabase.rawQuery("SELECT * FROM custom_plans", null).use { while (it.moveToNext()) plans.add(it.toPlan(true)) }
            helper.close()
        }
        return plans
    }

    private fun Cursor.toPlan(custom: Boolean): Plan {
        fun s(c: String) = getString(getColumnIndex(c))
        fun i(c: String) = getInt(getColumnIndex(c))
        val image = s("image")
        // custom_plans has no e_name or weight column, so "" and 0 are passed for them.
        return Plan(i("id"), s("name"), if (custom) "" else s("e_name"), s("desc"), s("exercises"), i("period"), s("headers"),
            if (custom && image.isNullOrEmpty()) "cate_custom_plan.webp" else image,
            i("type"), i("sub_type"), if (custom) 0 else i("weight"), s("reps_list"))
    }
}
