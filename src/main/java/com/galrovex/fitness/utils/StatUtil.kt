/*
 * Builds workout statistics from the workout_log table: weekly workout counts, distinct workout
 * days in a range, per-key totals for one muscle group, the muscle groups trained on each day, and
 * per-group and per-exercise reports for a date range. Most functions open their own DBHelper,
 * read rows with raw queries and, for the reports, resolve each row to an exercise through
 * TaskUtil.findExercise, skipping rows that resolve to null. A super set (actionType 2) carries
 * two exercises whose values sit at index 0 and 1 of the row's weights, distances and reps lists.
 * For cardio exercises the weight value is summed as duration; for the rest, volume is the
 * unit-converted weight times reps. Dates are fixed-width yyyyMMdd strings, so string and integer
 * comparison both follow calendar order.
 */
package com.galrovex.fitness.utils

import android.content.Context
import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.ExerciseLog
import com.galrovex.fitness.model.ExerciseStat
import com.galrovex.fitness.task.StatResultModel
import java.text.ParseException
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Holds no state of its own; the only shared state it touches is TaskUtil.allExercises, which
 * three of the range functions reset to null before their lookups.
 */
object StatUtil {
    /**
     * return the logs of each week
     * List 0: start date yyyyMMdd
     * List 1: end date yyyyMMdd
     * List 2: times
     */
    fun workoutsPerWeek(context: Context): ArrayList<List<String>> {
        val dbHelper = DBHelper(context)
        val datesList = arrayListOf<String>()
        val db = dbHelper.readableDatabase
        // DISTINCT plus ascending order gives one entry per logged day, oldest first; the early
        // break in the week loop below relies on this order.
        db.rawQuery("SELECT DISTINCT date from workout_log ORDER BY date ASC", null).use {
            if (it.moveToFirst()) {
                do {
                    datesList.add(it.getString(0))
                } while (it.moveToNext())
            }
        }
        // Collects the distinct four-character year prefixes so CalendarUtil builds weeks only for
        // years that have at least one log.
        val yearList = arrayListOf<String>()
        datesList.forEach {
            val year = it.subSequence(0..3).toString()
            if (!yearList.contains(year)) {
                yearList.add(year)
            }
        }
        val weekList = arrayListOf<List<String>>()
        // The result is iterated as groups of weeks, each week holding its start Date at index 0
        // and its end Date at index 1.
        CalendarUtil.getAllWeekDate(yearList).forEach {
            it.forEach { week ->
                val startDate = CalendarUtil.format_yyyyMMdd.format(week[0])
                val endDate = CalendarUtil.format_yyyyMMdd.format((week[1]))
                var times = 0
                // dates are sorted ascending, so stop after the end of the week
                for (day in datesList) {
                    // Both bounds are inclusive and compared as integers; since each date appears
                    // once, times is the number of distinct workout days, e.g. logs on days 2, 5
                    // and 9 against a week from day 1 to day 7 give 2, and day 9 ends the scan.
                    if (day.toInt() >= startDate.toInt() && day.toInt() <= endDate.toInt()) {
                        times++
                    }
                    if (day.toInt() > endDate.toInt()) {
                        break
                    }
                }
                // Weeks with no logs are kept with a count of 0.
                weekList.add(arrayListOf(startDate, endDate, times.toString()))
            }
        }

        // only keep the weeks that have started by today
        val displayList = arrayListOf<List<String>>()
        val currentDate = CalendarUtil.format_yyyyMMdd.format(Date()).toInt()
        // The break assumes the weeks arrive in ascending order, so the first week starting after
        // today ends the list; a week that has started but not ended is still included.
        for (week in weekList) {
            if (currentDate >= week[0].toInt()) {
                displayList.add(week)
            } else {
                break
            }
        }

        db.close()

        return displayList
    }

    /**
     * Counts distinct workout days between range[0] and range[1], both inclusive yyyyMMdd strings;
     * a list with fewer than two entries throws when indexed.
     */
    fun numberOfWorkoutTimesIn(range: List<String>, context: Context): Int {
        val dbHelper = DBHelper(context)
        val db = dbHelper.readableDatabase
        // A set collapses several logs on the same day, so three rows spread over two days give 2,
        // and no rows give 0.
        val datesList = HashSet<String>()
        db.rawQuery("SELECT date FROM workout_log WHERE date >= ? AND date <= ?", arrayOf(range[0], range[1])).use {
            if (it.moveToFirst()) {
                do {
                    datesList.add(it.getString(0))
                } while (it.moveToNext())
            }
        }
        dbHelper.close()
        return datesList.size
    }

    /**
     * Returns one StatModel per key of the map from ExerciseLogUtil.logsBy, in descending key
     * order, each carrying that key's sets, volume, distance and duration.
     */
    fun statOf(group: String, inRange: List<String>, context: Context): List<StatModel> {
        val list = arrayListOf<StatModel>()
        val logsMap = ExerciseLogUtil.logsBy(group, inRange, context)
    
        logsMap.keys.sorted().reversed().forEach {
            val logList = logsMap[it] ?: return@forEach
            // Totals restart at zero for every key.
            var volume = 0.0
            var sets = 0
            var distance = 0.0
            var duration = 0.0
            for (log in logList) {
                // Logs whose exercise cannot be resolved add nothing to the totals.
                val exercise = TaskUtil.findExercise(log.eid.toString(), log.actionType.toString())
                exercise?.let {
                    // For a super set (actionType 2), index 0 of weights, distances and repsList
                    // belongs to exercise1 and index 1 belongs to exercise2. Each half counts only
                    // when its own group matches.
                    if (it.actionType == 2) {
                        val ex1 = it.exercise1
                        val ex2 = it.exercise2
                        if (ex1 != null && ex1.group == group) {
                            if (ex1.isCardio) {
                                // Cardio halves add duration and distance but no set.
                                duration += log.weights[0].toFloat().toDouble()
                                distance += log.distances[0].toFloat().toDouble()
                            } else {
                                // Volume is the converted weight times reps, e.g. 60 and 10 reps
                                // add 600; a null conversion result throws because of the non-null
                                // assertion.
                                sets++
                                volume += UnitUtil.convertWeightValue(log.weights[0], log.unit)!!.toFloat().toDouble() * log.repsList[0].toDouble()
                            }
                        }
                        if (ex2 != null && ex2.group == group) {
                            if (ex2.isCardio) {
                                duration += log.weights[1].toFloat().toDouble()
                                distance += log.distances[1].toFloat().toDouble()
                            } else {
                                sets++
                                volume += UnitUtil.convertWeightValue(log.weights[1], log.unit)!!.toFloat().toDouble() * log.repsList[1].toDouble()
                            }
                        }
                    } else {
                        // Unlike the super-set halves, a single exercise is not checked against
                        // group here, so every resolved log under the key counts.
                        if (it.isCardio) {
                            duration += log.weight.toFloat().toDouble()
                            // A missing or non-numeric distance adds 0 instead of throwing.
                            distance += (log.distance?.toFloatOrNull() ?: 0f).toDouble()
                        } else {
                            sets++
                            volume += (UnitUtil.convertWeightValue(log.weight, log.unit)!!.toFloat() * log.reps.toFloat()).toDouble()
                        }
                    }
                }
            }
            // A key whose logs all fail to resolve still yields a StatModel with every total at
            // zero.
            list.add(StatModel(it, sets, volume, distance, duration))
        }
        return list
    }

    // mapKey: yyyyMMdd, mapValue: muscle group list (without duplication)
    @Throws(ParseException::class)
    fun rangeDaysAndGroup(context: Context, start: String?, end: String?): HashMap<String, List<String>> {
        // Returns, for each date, the sorted display labels of the muscle groups logged on it; a
        // start or end that does not match yyyyMMdd throws ParseException.
        val dbHelper = DBHelper(context)
        val days = HashMap<String, List<String>>()
        val list = arrayListOf<String>()
        // Dates are enumerated only when both bounds are given; if either is null, only dates that
        // have logs are used.
        if (start != null && end != null) { // calculate the dates between start date and end date
            var startDate = CalendarUtil.format_yyyyMMdd.parse(start)!!
            val endDate = CalendarUtil.format_yyyyMMdd.parse(end)!!
            // If start is after end the loop never runs and the result map is empty.
            while (startDate <= endDate) {
                list.add(CalendarUtil.format_yyyyMMdd.format(startDate))
                // This steps forward one calendar day, so a 23- or 25-hour day at a daylight-saving
                // change is still one step. Both bounds are included, and days without logs still
                // get an empty list.
                startDate = Calendar.getInstance().apply { time = startDate; add(Calendar.DATE, 1) }.time
            }
        } else { // get from DB directly
            dbHelper.readableDatabase.rawQuery("SELECT DISTINCT date FROM workout_log", null).use {
                if (it.moveToFirst()) {
                    do {
                        list.add(it.getString(0))
                    } while (it.moveToNext())
                }
            }
        }
        // Reset before any findExercise call below.
        TaskUtil.allExercises = null
        list.forEach {
            val set = hashSetOf<String>()

            // One query runs per date, including dates in the range that have no logs.
            dbHelper.readableDatabase.rawQuery("SELECT action_id, action_type FROM workout_log WHERE date=?", arrayOf(it)).use { it ->
                if (it.moveToFirst()) {
                    do {
                        val actionId = it.getString(0)
                        val actionType = it.getString(1)
                        val exercise = TaskUtil.findExercise(actionId, actionType)
                        exercise?.let {
                            // Super-set halves and single exercises alike add the localized label,
                            // so a group is listed once.
                            if (it.actionType == 2) {
                                val ex1 = it.exercise1
                                val ex2 = it.exercise2
                                ex1?.let {
                                    // ResourceUtil.getString gets the lowercased group as key and
                                    // the raw group as fallback; a null group or a null result
                                    // throws through the non-null assertions.
                                    set.add(ResourceUtil.getString(context, it.group!!.lowercase(Locale.getDefault()), it.group)!!)
                                }
                                ex2?.let {
                                    set.add(ResourceUtil.getString(context, it.group!!.lowercase(Locale.getDefault()), it.group)!!)
                                }
                            } else {
                                // getIdentifier returns 0 when no string resource has the
                                // lowercased group name, and then the raw group text is added
                                // instead, e.g. group Chest looks up chest.
                                val id = context.resources.getIdentifier(it.group!!.lowercase(Locale.getDefault()), "string", context.packageName)
                                if (id > 0) {
                                    set.add(
                                        context.getString(
                                            id
                                        )
                                    )
                                } else {
                                    set.add(it.group)
                                }
                            }
                        }
                    } while (it.moveToNext())
                }
            }
            // The labels are sorted by String order, and a date with no resolvable logs maps to an
            // empty list.
            days[it] = set.sorted()
        }
        dbHelper.close()
        return days
    }

    /**
     * Aggregates, for all logs between start and end inclusive, per-group sets, volume and
     * training dates, plus range-wide cardio distance and duration.
     */
    fun rangeMuscleGroupReport(context: Context, start: String, end: String): StatResultModel {
        val dbHelper = DBHelper(context)
        val report = StatResultModel()
        val setsDic = HashMap<String, Int>()
        val volumeDic = HashMap<String, Float>()
        val groups = HashSet<String>()
        val days = HashMap<String, HashSet<String>>()
        // Gets the date of every resolved log, stretches included, and feeds workoutTimes.
        val workoutDays = HashSet<String>()
        TaskUtil.allExercises = null
        dbHelper.readableDatabase.rawQuery("SELECT * FROM workout_log WHERE date >= ? AND date <= ?", arrayOf(start, end)).use {
            // These are totals across all groups, not per group.
            var duration = 0f
            var distance = 0f
            if (it.moveToFirst()) {
                do {
                    val entry = TaskUtil.parseExerciseLogFromCursor(it)
                    val exercise = TaskUtil.findExercise(entry.eid.toString(), entry.actionType.toString())
                    exercise?.let { ex ->
                        workoutDays.add(entry.date!!)
                        if (ex.actionType == 2) { // super set
                            // The ids and types are semicolon-joined pairs; a value with no
                            // semicolon throws at index 1.
                            val entry1Id = entry.multi_action_ids.split(";")[0]
                            val entry2Id = entry.multi_action_ids.split(";")[1]
                            val entry1Type = entry.multi_action_types.split(";")[0]
                            val entry2Type = entry.multi_action_types.split(";")[1]
                            val ex1 = TaskUtil.findExercise(entry1Id, entry1Type)
                            val ex2 = TaskUtil.findExercise(entry2Id, entry2Type)
                            // If either half fails to resolve, neither half counts, although the
                            // date is already in workoutDays.
                            if (ex1 != null && ex2 != null) {
                                if (!ex1.isStretch && ex1.group != null) {
                                    // Each half adds one set to its group whether cardio or not,
                                    // unlike statOf; a super set pairing two exercises of one
                                    // group adds 2 to that group.
                                    setsDic[ex1.group!!] = (setsDic[ex1.group] ?: 0) + 1
                                    var volume = volumeDic[ex1.group] ?: 0f
                                    if (ex1.isCardio) {
                                        duration += entry.weights[0].toFloat()
                                        distance += entry.distances[0].toFloat()
                                    } else {
                                        volume += UnitUtil.convertWeightValue(entry.weights[0], entry.unit)!!.toFloat() * entry.repsList[0].toFloat()
                                    }
                                    // The volume entry is written even for cardio, so a
                                    // cardio-only group appears with volume 0.
                                    volumeDic[ex1.group!!] = volume
                                    groups.add(ex1.group!!)
                                    val dates = days[ex1.group] ?: hashSetOf()
                                    dates.add(entry.date!!)
                                    days[ex1.group!!] = dates
                                }
                                if (!ex2.isStretch && ex2.group != null) {
                                    setsDic[ex2.group!!] = (setsDic[ex2.group] ?: 0) + 1
                                    var volume = volumeDic[ex2.group] ?: 0f
                                    if (ex2.isCardio) {
                                        duration += entry.weights[1].toFloat()
                                        distance += entry.distances[1].toFloat()
                                    } else {
                                        volume += UnitUtil.convertWeightValue(entry.weights[1], entry.unit)!!.toFloat() * entry.repsList[1].toFloat()
                                    }
                                    volumeDic[ex2.group!!] = volume
                                    groups.add(ex2.group!!)
                                    val dates = days[ex2.group] ?: hashSetOf()
                                    dates.add(entry.date!!)
                                    days[ex2.group!!] = dates
                                }
                            }
                        } else { // single set
                            if (!ex.isStretch) {
                                // Unlike the super-set branch, a null group here throws through
                                // the non-null assertion instead of being skipped.
                                setsDic[ex.group!!] = setsDic[ex.group]?.plus(1) ?: 1
                                var volume = volumeDic[ex.group] ?: 0f
                                if (ex.isCardio) {
                                    duration += entry.weight.toFloat()
                                    // An empty or null distance, or the "-" placeholder, counts as 0.
                                    distance += if (entry.distance.isNullOrEmpty() || entry.distance == "-") 0f else entry.distance.toFloat()
                                } else {
                                    volume += UnitUtil.convertWeightValue(entry.weight, entry.unit)!!.toFloat() * entry.reps.toFloat()
                                }
                                volumeDic[ex.group] = volume
                                groups.add(ex.group!!)
                                val dates = days[ex.group] ?: hashSetOf()
                                dates.add(entry.date!!)
                                days[ex.group!!] = dates
                            }
                        }
                    }
                } while (it.moveToNext())

                // The fields are set only when the cursor had a row; for an empty range the report
                // keeps the values StatResultModel was constructed with.
                report.setsDic = setsDic
                report.volumeDic = volumeDic
                report.groups = groups
                report.days = days
                report.distance = distance
                report.duration = duration
                report.workoutTimes = workoutDays.size
            }
        }
        dbHelper.close()
        return report
    }

    /**
     * Builds one MuscleGroupWeeklyReport per muscle group, ordered by group name, listing an
     * ExerciseStat for each exercise trained in the range and the number of distinct days the
     * group was trained.
     */
    fun rangeExerciseReport(context: Context, start: String, end: String): List<MuscleGroupWeeklyReport> {
        // prepare logs
        val logs = mutableListOf<ExerciseLog>()
        // Super-set halves are filed under their own groups, so one log can add exercises to two
        // groups.
        val map = HashMap<String, HashSet<Exercise>>() // muscle group : exercises list 
        val dbHelper = DBHelper(context)
        TaskUtil.allExercises = null
        dbHelper.readableDatabase.rawQuery("SELECT * FROM workout_log WHERE date >= ? AND date <= ?", arrayOf(start, end)).use {
            if (it.moveToFirst()) {
                do {
                    val log = TaskUtil.parseExerciseLogFromCursor(it)
                    // Every row is kept, even when its exercise does not resolve; such rows are
                    // dropped later by the id match.
                    logs.add(log)
                    val ex = TaskUtil.findExercise(log.eid.toString(), log.actionType.toString())
                    ex?.let {
                        if (ex.actionType == 2) {
                            if (ex.exercise1 != null) {
                                val set = map[ex.exercise1!!.group] ?: hashSetOf()
                                set.add(ex.exercise1!!)
                                // A half with a null group throws at the non-null assertion.
                                map[ex.exercise1!!.group!!] = set
                            }
                            if (ex.exercise2 != null) {
                                val set = map[ex.exercise2!!.group] ?: hashSetOf()
                                set.add(ex.exercise2!!)
                                map[ex.exercise2!!.group!!] = set
                            }
                        } else {
                            val set = map[ex.group] ?: hashSetOf()
                            set.add(ex)
                            map[ex.group!!] = set
                        }
                    }
                } while (it.moveToNext())
            }
        }

        // analyze
        val report = mutableListOf<MuscleGroupWeeklyReport>()

        // dates per muscle group, without duplication
        val groupsAndDatesForDays = HashMap<String, HashSet<String>>()

        map.keys.sorted().forEach { group ->
            val set = map[group] ?: return@forEach
            val groupReport = MuscleGroupWeeklyReport(group)
            set.forEach { item ->
                // an exercise
                val stat = ExerciseStat()
                var sets = 0
                var volume = 0f
                var distance = 0f
                var duration = 0f
                // Every log is scanned again for each exercise, so the work grows with exercises
                // times logs.
                logs.forEach { log ->
                    if (log.actionType == 2) { // super set
                        val exList = log.multi_action_ids.split(";")
                        val typeList = log.multi_action_types.split(";")
                        val ex1 = TaskUtil.findExercise(exList[0], typeList[0])
                        val ex2 = TaskUtil.findExercise(exList[1], typeList[1])
                        // A super-set log passes only when both halves resolve and one of them has
                        // the item's id and action type.
                        if (!(ex1 != null && ex2 != null && ((ex1.id == item.id && ex1.actionType == item.actionType) || (item.id == ex2.id && item.actionType == ex2.actionType)))) {
                            return@forEach
                        }
                    } else { // single set
                        if (log.eid != item.id || log.actionType != item.actionType) {
                            return@forEach
                        }
                    }
                    // The date is recorded as soon as a log matches the item, so the group's day
                    // count covers every date on which any of its exercises was logged.
                    val dates = groupsAndDatesForDays[group] ?: hashSetOf()
                    dates.add(log.date!!)
                    groupsAndDatesForDays[group] = dates

                    if (log.actionType == 2) { // super set
                        val exList = log.multi_action_ids.split(";")
                        val typeList = log.multi_action_types.split(";")
                        val ex1 = TaskUtil.findExercise(exList[0], typeList[0])
                        val ex2 = TaskUtil.findExercise(exList[1], typeList[1])

                        if (ex1 == null) throw NullPointerException()

                        // an exercise
                        if (ex1.group == group && ex1.id == item.id && ex1.actionType == item.actionType) {
                            // The first half's values are at index 0; the second half's below use
                            // index 1.
                            if (ex1.isCardio) {
                                distance += log.distances[0].toFloat()
                                duration += log.weights[0].toFloat()
                            } else {
                                sets++
                                volume += UnitUtil.convertWeightValue(log.weights[0], log.unit)!!.toFloat() * log.repsList[0].toFloat()
                            }
                            stat.isCardio = ex1.isCardio
                            // setValues gets the running totals after each matching log, so once
                            // the scan ends the stat holds the totals over all of them; an
                            // exercise with no matching log keeps ExerciseStat's initial values.
                            stat.setValues(item, sets, volume, distance, duration)
                        }

                        if (ex2 == null) throw NullPointerException()
                        // an exercise
                        if (ex2.group == group && ex2.id == item.id && ex2.actionType == item.actionType) {
                            if (ex2.isCardio) {
                                distance += log.distances[1].toFloat()
                                duration += log.weights[1].toFloat()
                            } else {
                                sets++
                                volume += UnitUtil.convertWeightValue(log.weights[1], log.unit)!!.toFloat() * log.repsList[1].toFloat()
                            }
                            stat.isCardio = ex2.isCardio
                            stat.setValues(item, sets, volume, distance, duration)
                        }
                    } else { // single set
                        if (item.isCardio) {
                            // An empty or null distance, or the "-" placeholder, adds nothing.
                            if (!log.distance.isNullOrEmpty() && log.distance != "-") {
                                distance += log.distance.toFloat()
                            }
                            // For cardio the weight value is summed as duration.
                            duration += log.weight.toFloat()
                        } else {
                            sets++
                            volume += UnitUtil.convertWeightValue(log.weight, log.unit)!!.toFloat() * log.reps.toFloat()
                        }
                        stat.isCardio = item.isCardio
                        stat.setValues(item, sets, volume, distance, duration)
                    }
                }
                groupReport.list.add(stat)
            }
            // The days field is filled after every group is built, from the distinct dates in
            // groupsAndDatesForDays; a group with none gets 0.
            report.add(groupReport)
        }

        // calculate workout days
        report.forEach {  it.days = groupsAndDatesForDays[it.group]?.size ?: 0 }
        
        dbHelper.close()

        return report
    }
}
