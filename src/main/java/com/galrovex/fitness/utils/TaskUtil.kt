/*
 * Turns stored plan and exercise-log rows into model objects and keeps an in-memory catalog of
 * every exercise. loadAllExercises builds that catalog. It reads the `actions` and `body_weight`
 * tables from a bundled read-only database, which is copied from assets on first use. It then
 * reads the custom and superset tables from the DBHelper database. findExercise loads the catalog
 * lazily into allExercises and looks entries up by id and type. parsePlanExercises resolves every
 * "id-type" entry of a plan through findExercise, then clears allExercises so the next lookup
 * reloads it. loadCustomPlanById and parseExerciseLogFromCursor each map a single row.
 */
package com.galrovex.fitness.utils

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.galrovex.fitness.App
import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.ExerciseLog
import com.galrovex.fitness.model.Plan
import com.galrovex.fitness.task.QCTask
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.GetObjectRequest

import java.io.File

object TaskUtil {

    /**
     * Icon name given to custom exercises whose stored icon is empty, null or exactly
     * "icon_default_exercise_3.png".
     */
    const val Default_Exercise_Icon = "icon_default_custom_exercise.png"

    /**
     * With period == 1, `exercises` holds newline-separated "id-type" entries and `repsStr` holds
     * one "-"-joined reps line per entry: "12-0\n5-2" with "10-10-8\n12-12" gives two exercises
     * with reps [10,10,8] and [12,12]. Otherwise both strings are first split into groups by ";"
     * and group i is tagged with headers[i]. Entries missing from the catalog are skipped, but
     * their reps line is still read by the same index, so reps stay aligned. A null `exercises`,
     * `repsStr` or (grouped plans) `headers` throws at `!!`.
     */
    fun parsePlanExercises(plan: Plan): List<Exercise> {
        val exercises = mutableListOf<Exercise>()
        if (plan.period == 1) {
            val exerciseList = plan.exercises!!.split("\n")
            val listOfRepsList = plan.repsStr!!.split("\n")

            exerciseList.forEachIndexed { index, str ->
                val strList = str.split("-")
                val id = strList[0] // 行为ID
                val type = strList[1] // 行为类型

                // Each entry gets its own copy of the cached exercise, so an exercise listed twice
                // keeps the reps of each line.
                findExercise(id, type)?.let(ExerciseListUtil::deepCopy)?.let {
                    // Reps are matched to entries by position; fewer reps lines than entries
                    // throws here.
                    val repsList = listOfRepsList[index].split("-")
                    it.repsListForPlan = ArrayList<String>(repsList)

                    exercises.add(it)
                }
            }
        }
        else {
            val listOfExercises = plan.exercises!!.split(";")
            val listOfRepsList = plan.repsStr!!.split(";")
            val headers = plan.headers!!.split("\n")

            // The loop runs over the shorter of the group list and the header list: 3 groups with
            // 2 headers parses only groups 0 and 1, and extra headers are ignored.
            val listScheme = if (listOfExercises.size < headers.size) listOfExercises else headers

            for (i in 0..listScheme.size - 1) {
                val exerciseList = listOfExercises[i].split("\n")
                // Assumes `repsStr` has at least as many ";" groups as are being read.
                val repsList = listOfRepsList[i].split("\n")

                for (j in 0..exerciseList.size - 1) {
                    val exerciseStr = exerciseList[j]
                    val strList = exerciseStr.split("-")
                    val id = strList[0] // 行为ID
                    val type = strList[1] // 行为类型
                    findExercise(id, type)?.let(ExerciseListUtil::deepCopy)?.let {
                        val repsStr = repsList[j].split("-")
                        it.repsListForPlan = ArrayList<String>(repsStr)
                        it.headers = headers[i]

                        exercises.add(it)
                    }
                }
            }
        }

        // Clearing the cache makes the next findExercise call reload the whole catalog from both
        // databases.
        allExercises = null

        return exercises
    }

    /**
     * Returns the custom_plans row with this id as a Plan, or null when no row matches. An empty
     * or null image becomes "cate_custom_plan.webp"; the third constructor argument is always ""
     * and the one before repsList is always 0.
     */
    fun loadCustomPlanById(id: String, context: Context): Plan? {
        val dbHelper = DBHelper(context)
        val db = dbHelper.readableDatabase
        // `use` closes the cursor even if a getter throws; the block's last expression, a Plan or
        // null, becomes `plan`.
        val plan = db.rawQuery("SELECT * FROM custom_plans WHERE id=?", arrayOf(id)).use {
            val exist = it.moveToFirst()
            if (exist) {
                val idIndex = it.getColumnIndex("id")
                val id = it.getInt(idIndex)

                val nameIndex = it.getColumnIndex("name")
                val name = it.getString(nameIndex)

                val descIndex = it.getColumnIndex("desc")
                val desc = it.getString(descIndex)

                val exercisesIndex = it.getColumnIndex("exercises")
                val exercises = it.getString(exercisesIndex)

                val periodIndex = it.getColumnIndex("period")
                val period = it.getInt(periodIndex)

                val headersIndex = it.getColumnIndex("headers")
                val headers = it.getString(headersIndex)

                val imageIndex = it.getColumnIndex("image")
                val image = it.getString(imageIndex)

                val typeIndex = it.getColumnIndex("type")
                val type = it.getInt(typeIndex)

                val subTypeIndex = it.getColumnIndex("sub_type")
                val subType = it.getInt(subTypeIndex)

                val repsListIndex = it.getColumnIndex("reps_list")
                val repsList = it.getString(repsListIndex)

                Plan(
                    id, name, "", desc, exercises, period, headers,
                    if (image.isNullOrEmpty()) "cate_custom_plan.webp" else image,
                    type, subType, 0, repsList
                )
            }
            else {
                null
            }
        }

        // Both branches close the helper and return `plan` unchanged.
        if (plan != null) {
            dbHelper.close()
            return plan
        }
        else {
            dbHelper.close()
            return null
        }
    }

    /**
     * Maps the cursor's current row to an ExerciseLog without moving or closing the cursor, so the
     * caller must position it first. NULL text columns become "". `assist` is true only when the
     * stored value is 1. The two multi_action fields are assigned after construction.
     */
    fun parseExerciseLogFromCursor(it: Cursor): ExerciseLog {
        val idIndex = it.getColumnIndex("id")
        val id = it.getInt(idIndex)

        val actionIdIndex = it.getColumnIndex("action_id")
        val actionId = it.getInt(actionIdIndex)

        val typeIndex = it.getColumnIndex("action_type")
        val type = it.getInt(typeIndex)

        val heightIndex = it.getColumnIndex("height")
        val height = it.getString(heightIndex) ?: ""

        val repsIndex = it.getColumnIndex("reps")
        val reps = it.getString(repsIndex) ?: ""

        val assistIndex = it.getColumnIndex("assist")
        val assist = it.getInt(assistIndex) == 1

        val unitIndex = it.getColumnIndex("unit")
        val unit = it.getString(unitIndex) ?: ""

        val dateIndex = it.getColumnIndex("date")
        val date = it.getString(dateIndex) ?: ""

        val timeIndex = it.getColumnIndex("time")
        val time = it.getString(timeIndex) ?: ""

        val distanceIndex = it.getColumnIndex("distance")
        val distance = it.getString(distanceIndex) ?: ""

        val log =
            ExerciseLog(
                id, actionId, type, height, reps, assist, unit, date, time, distance
            )

        val multiActionIdsIndex = it.getColumnIndex("multi_action_ids")
        val multiActionId = it.getString(multiActionIdsIndex) ?: ""
        log.multi_action_ids = multiActionId

        val multiActionTypesIndex = it.getColumnIndex("multi_action_types")
        val multiActionTypes = it.getString(multiActionTypesIndex) ?: ""
        log.multi_action_types = multiActionTypes

        return log
    }

    /**
     * Tables are read in a fixed order: two system tables, then custom exercises, then supersets.
     * The order matters because each superset row finds its two parts by scanning the exercises
     * already added, so its parts must come from earlier tables or earlier superset rows.
     */
    fun loadAllExercises(context: Context): List<Exercise> {
        val dbHelper = DBHelper(context)
        val workingDir = context.filesDir
        val file = File(workingDir, "actions")

        // The asset is written to a ".tmp" file and then renamed. A partly written copy therefore
        // never carries the name that `isFile` checks, and the copy is repeated on the next call.
        if (!file.isFile) {
            context.assets.open("actions").use {
                val tmpPath = file.absolutePath + ".tmp"
                val tmp = File(tmpPath)
                tmp.writeBytes(it.readBytes())
                tmp.renameTo(file)
            }
        }

        val exercises = mutableListOf<Exercise>()

        // 第1、2个数据表：系统数据（内置动作库）
        // 第3个数据表：自定义数据
        // 第4个数据表：自定义超级组数据
        val sqlQueries = arrayOf("SELECT * FROM actions",
                                 "SELECT * FROM body_weight",
                                 "SELECT * FROM custom_exercises",
                                 "SELECT * FROM custom_superset_exercises")
        val systemDb = SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READONLY)

        sqlQueries.forEachIndexed { index, query ->
            if (index == 0 || index == 1) {
                systemDb.rawQuery(query, null)?.use {
                    if (it.moveToFirst()) {
                        do {
                            val idIndex = it.getColumnIndex("id")
                            val id = it.getInt(idIndex)

                            val musclegroupIndex = it.getColumnIndex("musclegroup")
                            val musclegroup = it.getString(musclegroupIndex)

                            val primaryMuscleIndex = it.getColumnIndex("primary_muscle")
                            val primaryMuscle = it.getString(primaryMuscleIndex)

                            val secondaryMuscleIndex = it.getColumnIndex("secondary_muscle")
                            val secondaryMuscle = it.getString(secondaryMuscleIndex)

                            val nameIndex = it.getColumnIndex("name")
                            val tmpName = it.getString(nameIndex)
                            // Only system names and descriptions go through replaceCharacter;
                            // custom rows keep their text as stored.
                            val name = replaceCharacter(tmpName)

                            val iconIndex = it.getColumnIndex("icon")
                            val icon = it.getString(iconIndex)

                            val imageIndex = it.getColumnIndex("image")
                            val image = it.getString(imageIndex)

                            val descIndex = it.getColumnIndex("description")
                            val tmpDesc = it.getString(descIndex)
                            val desc = replaceCharacter(tmpDesc)

                            val exercise =
                                Exercise(id, musclegroup, primaryMuscle, secondaryMuscle, name,
                                         icon, image, desc)
                            // Rows from body_weight are flagged isBodyWeight = 1.
                            if (index == 1) {
                                exercise.isBodyWeight = 1
                            }

                            exercises.add(exercise)
                        }
                        while (it.moveToNext())
                    }
                }
            }
            else {
                // readableDatabase reopens the helper after the close() at the end of the previous
                // custom-table pass, so the helper is opened and closed once for each of the two
                // custom tables.
                dbHelper.readableDatabase.rawQuery(query, null)?.use {
                    if (it.moveToFirst()) {
                        do {
                            val idIndex = it.getColumnIndex("id")
                            val id = it.getInt(idIndex)

                            val musclegroupIndex = it.getColumnIndex("musclegroup")
                            val musclegroup = it.getString(musclegroupIndex)

                            val primaryMuscleIndex = it.getColumnIndex("primary_muscle")
                            val primaryMuscle = it.getString(primaryMuscleIndex)

                            val secondaryMuscleIndex = it.getColumnIndex("secondary_muscle")
                            val secondaryMuscle = it.getString(secondaryMuscleIndex)

                            val nameIndex = it.getColumnIndex("name")
                            val name = it.getString(nameIndex)

                            val iconIndex = it.getColumnIndex("icon")
                            var icon = it.getString(iconIndex)

                            val imageIndex = it.getColumnIndex("image")
                            val image = it.getString(imageIndex)

                            val descIndex = it.getColumnIndex("description")
                            val desc = it.getString(descIndex)

                            val isHiddenIndex = it.getColumnIndex("isHidden")
                            val isHidden = it.getInt(isHiddenIndex)

                            // A custom icon that is not yet in externalCacheDir triggers a
                            // download, but the download is asynchronous. The icon name is kept
                            // even though the file may not exist yet when this method returns.
                            if (!icon.isNullOrEmpty() && icon != "icon_default_exercise_3.png") {
                                // 本地缓存中没有该图标时从云端下载
                                val iconPath = "${context.externalCacheDir}/$icon"
                                if (!File(iconPath).exists()) {
                                    downloadIcon(context, "custom_exercises/$icon")
                                }
                            }
                            else {
                                icon = Default_Exercise_Icon
                            }

                            // `actionType = index - 1` gives custom exercises type 1 (index 2) and
                            // supersets type 2 (index 3); plan entries "id-type" use these same
                            // type numbers for lookup.
                            val exercise =
                                Exercise(id, musclegroup, primaryMuscle, secondaryMuscle, name,
                                         icon, image, desc, actionType = index - 1, hidden = isHidden)

                            if (index == 3) {
                                // 仅自定义超级组数据需要组装
                                val exercise1IdIndex = it.getColumnIndex("exercise_1")
                                exercise.exercise1Id = it.getString(exercise1IdIndex)

                                val exercise1TypeIndex = it.getColumnIndex("exercise_1_type")
                                exercise.exercise1Type = it.getInt(exercise1TypeIndex)

                                val exercise2IdIndex = it.getColumnIndex("exercise_2")
                                exercise.exercise2Id = it.getString(exercise2IdIndex)

                                val exercise2TypeIndex = it.getColumnIndex("exercise_2_type")
                                exercise.exercise2Type = it.getInt(exercise2TypeIndex)

                                // 寻找动作1
                                for (subExercise in exercises) {
                                    if (subExercise.actionType == exercise.exercise1Type &&
                                            subExercise.id == exercise.exercise1Id?.toInt()) {
                                        exercise.exercise1 = subExercise

                                        break
                                    }
                                }

                                // 寻找动作2
                                for (subExercise in exercises) {
                                    if (subExercise.actionType == exercise.exercise2Type &&
                                            subExercise.id == exercise.exercise2Id?.toInt()) {
                                        exercise.exercise2 = subExercise

                                        break
                                    }
                                }

                                // A superset whose two parts were not both found is dropped.
                                // Inside do-while, `continue` jumps to the moveToNext() condition,
                                // so the scan goes on with the next row.
                                if (exercise.exercise1 == null ||
                                        exercise.exercise2 == null) {
                                    continue
                                }
                            }

                            exercises.add(exercise)
                        }
                        while (it.moveToNext())
                    }
                }
                dbHelper.close()
            }
        }
        // The system database stays open across all four passes and is closed only here.
        systemDb.close()

        return exercises.toList()
    }

    /**
     * Replaces every "-" with "_" and prefixes "trick_" when the result starts with a digit:
     * "3-point" becomes "trick_3_point". An empty string throws at strTmp[0].
     */
    private fun replaceCharacter(str: String): String {
        val strTmp = str.replace("-", "_")
        val firstChar = strTmp[0]
        if (firstChar in '0'..'9') {
            return "trick_" + strTmp
        }

        return strTmp
    }

    /**
     * Loads the catalog through App.context on the first call or after parsePlanExercises cleared
     * it, then scans it linearly. It returns the shared cached instance itself, which is why plan
     * parsing deep-copies before setting reps. Non-numeric id or type throws
     * NumberFormatException.
     */
    fun findExercise(id: String, type: String): Exercise? {
        if (allExercises == null) {
            val context = App.context
            allExercises = loadAllExercises(context)
        }

        for (i in allExercises!!) {
            if (i.id == id.toInt() && i.actionType == type.toInt()) {
                return i
            }
        }

        return null
    }

    /**
     * Catalog cache; null means it is not loaded. It is public, so any caller can reset or replace
     * it.
     */
    var allExercises: List<Exercise>? = null

    /**
     * Starts an asynchronous GET from the QCTask bucket into externalCacheDir. Both callbacks are
     * empty, so the result is never reported. A missing icon is simply requested again on a later
     * loadAllExercises, because the file check repeats.
     */
    private fun downloadIcon(context: Context, remotePath: String) {
        val service = QCTask.service()
        val bucket = QCTask.bucket()

        val request = GetObjectRequest(bucket, remotePath, context.externalCacheDir.toString())
        service.getObjectAsync(request, object : CosXmlResultListener {
            override fun onSuccess(cosXmlRequest: CosXmlRequest?, result: CosXmlResult?) {
            }

            override fun onFail(cosXmlRequest: CosXmlRequest?,
                                clientException: CosXmlClientException?,
                                serviceException: CosXmlServiceException?) {
            }
        })
    }
}
