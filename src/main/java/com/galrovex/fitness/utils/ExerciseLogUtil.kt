/*
 * Reads rows of the workout_log table through DBHelper and turns them into per-date log groups,
 * sorted lists of active weeks, months and years, and per-exercise totals for one day or for the
 * previous session. Each method opens its own DBHelper, reads a cursor inside use so it is closed,
 * and closes the helper before returning, so the calls share no open database state. Dates are
 * handled as yyyyMMdd text, compared with toInt or cut with substring. weeksOfWorkout builds on
 * yearsOfWorkout and allWorkoutDays, and calLastTime and statBy return their numbers as strings in
 * a map.
 */
package com.galrovex.fitness.utils

import android.content.Context
import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.ExerciseLog

object ExerciseLogUtil {

    // logsBy: logs of the given group within the date range, keyed by date
    fun logsBy(group: String, inRange: List<String>, context: Context): HashMap<String, ArrayList<ExerciseLog>> {
        // inRange fills the two placeholders in order, so it must hold exactly the start and end
        // date, and both ends are inclusive.
        val dbHelper = DBHelper(context)
        val logsMap = hashMapOf<String, ArrayList<ExerciseLog>>()
        // get all the logs from workout_log within the range
        val logList = arrayListOf<ExerciseLog>()
        // All rows are copied into logList and the helper is closed before any exercise lookup, so
        // findExercise runs with no cursor open.
        dbHelper.readableDatabase
                .rawQuery("SELECT * FROM workout_log WHERE date >= ? AND date <= ?", inRange.toTypedArray())
                .use {
                    if (it.moveToFirst()) {
                        do {
                            val log = TaskUtil.parseExerciseLogFromCursor(it) // ALL ExerciseLog in workout_log
                            logList.add(log)
                        } while (it.moveToNext())
                    }
                }
        dbHelper.close()
        TaskUtil.allExercises = null
        logList.forEach {
            // A log whose exercise cannot be found by id and action type is dropped and appears
            // under no date.
            val exercise = TaskUtil.findExercise(it.eid.toString(), it.actionType.toString())
            if (exercise != null) {
                // A superset log counts for the group if either of its two exercises is a
                // non-stretch exercise of that group.
                if (exercise.actionType == 2) { // superset
                    val ex1 = exercise.exercise1
                    val ex2 = exercise.exercise2
                    if (ex1 != null && !ex1.isStretch && ex1.group == group) { // ex1
                        // The date is the map key, so a log with a null date throws here.
                        val list = logsMap[it.date!!] ?: arrayListOf()
                        list.add(it)
                        logsMap[it.date!!] = list
                    }
                    // When both halves of a superset belong to the group, the ex1 branch has
                    // already added this log. The equality scan keeps it to one entry, so two
                    // chest halves still give a single entry for that date.
                    if (ex2 != null && !ex2.isStretch && ex2.group == group) { // ex2
                        val list = logsMap[it.date!!] ?: arrayListOf()
                        var alreadyAdded = false
                        for (l in list) {
                            if (l == it) alreadyAdded = true
                        }
                        if (!alreadyAdded) list.add(it)
                        logsMap[it.date!!] = list
                    }

                } else {
                    // A plain exercise is kept only if it is not a stretch and its group matches
                    // exactly.
                    if (!exercise.isStretch && exercise.group == group) {
                        val list = logsMap[it.date!!] ?: arrayListOf()
                        list.add(it)
                        logsMap[it.date!!] = list
                    }
                }
            }
        }


        return logsMap
    }

    /**
     * Returns the first day, as yyyyMMdd, of every calendar week in the years with workouts that
     * holds at least one workout day, sorted ascending.
     */
    fun weeksOfWorkout(context: Context): List<String> {
        val years = yearsOfWorkout(context)
        val allWeekDate = CalendarUtil.getAllWeekDate(years)
        val allWorkoutDays = allWorkoutDays(context)
        // A set is used so a week start reached more than once is stored only once.
        val weeks = hashSetOf<String>()

        allWeekDate.forEach { week ->
            week.forEach { days ->
                var found = false
                // days[0] and days[1] are read as the first and last day of one week. Formatting
                // them as yyyyMMdd makes their integer order match date order.
                val firstDay = CalendarUtil.format_yyyyMMdd.format(days[0])
                val lastDay = CalendarUtil.format_yyyyMMdd.format(days[1])
                for (day in allWorkoutDays) {
                    if (day.toInt() >= firstDay.toInt() && day.toInt() <= lastDay.toInt()) {
                        found = true
                    }
                    // The scan stops early once a day passes the week's end, which relies on
                    // allWorkoutDays returning dates in ascending order.
                    if (day.toInt() > lastDay.toInt()) break
                }
                if (found) weeks.add(firstDay)
            }
        }
        return weeks.sorted()
    }

    fun monthsOfWorkout(context: Context): List<String> {
        val dbHelper = DBHelper(context)
        val months = hashSetOf<String>()
        dbHelper.readableDatabase
                .rawQuery("SELECT DISTINCT date from workout_log ORDER By date ASC", null)
                .use {
                    if (it.moveToFirst()) {
                        do {
                            // The first six characters of a yyyyMMdd date are year and month, and
                            // the set removes repeats from days in the same month.
                            months.add(it.getString(0).substring(0, 6))
                        } while (it.moveToNext())
                    }
                }
        dbHelper.close()
        return months.sorted()
    }

    fun yearsOfWorkout(context: Context): List<String> {
        val dbHelper = DBHelper(context)
        val years = hashSetOf<String>()
        dbHelper.readableDatabase
                .rawQuery("SELECT DISTINCT date from workout_log ORDER By date ASC", null)
                .use {
                    if (it.moveToFirst()) {
                        do {
                            // The first four characters are the year. Sorting the strings gives
                            // ascending years.
                            years.add(it.getString(0).substring(0, 4))
                        } while (it.moveToNext())
                    }
                }
        dbHelper.close()
        return years.sorted()
    }

    fun allWorkoutDays(context: Context): List<String> {
        val dbHelper = DBHelper(context)
        val dateList = arrayListOf<String>()
        dbHelper.readableDatabase.rawQuery("SELECT DISTINCT date FROM workout_log ORDER BY date ASC", null)
                .use {
                    if (it.moveToFirst()) {
                        do {
                            // A null date becomes an empty string instead of being skipped.
                            val date = it.getString(it.getColumnIndex("date")) ?: ""
                            dateList.add(date)
                        } while (it.moveToNext())
                    }
                }
        dbHelper.close()
        return dateList
    }

    /**
     * Totals one exercise's logs on one date. A log counts only when both eid and actionType match
     * the exercise and it is not a superset log.
     */
    fun statBy(date: String, exercise: Exercise, context: Context): Map<String, String> {
        val dbHelper = DBHelper(context)
        val logList = arrayListOf<ExerciseLog>()
        dbHelper.readableDatabase.rawQuery("SELECT * from workout_log WHERE date=?", arrayOf(date)).use {
            if (it.moveToFirst()) {
                do {
                    val log = TaskUtil.parseExerciseLogFromCursor(it)
                    logList.add(log)
                } while (it.moveToNext())
            }
        }
        
        var totalReps = 0
        var totalVolume = 0f


        logList.forEach {
            // superset logs (action type 2) are not counted
            if (it.eid == exercise.id && it.actionType == exercise.actionType && it.actionType != 2) {
                // For cardio only the weight column is summed and reps stay 0. For other exercises
                // volume is the converted weight times reps, so 3 logs of 10 reps at a converted
                // 20 give totalReps 30 and totalVolume 600.0.
                if (exercise.isCardio) {
                    totalVolume += it.weight.toFloat()
                } else {
                    totalReps += it.reps.toInt()
                    totalVolume += UnitUtil.convertWeightValue(it.weight, it.unit)!!
                            .toFloat() * (it.reps.toFloat())
                }
            }
        }
        dbHelper.close()

        // Both totals come back as strings, and the float prints with a decimal part, for example
        // "600.0".
        return mapOf("totalReps" to "$totalReps",
                "totalVolume" to "$totalVolume")
    }

    // return null means it is the first time
    fun calLastTime(date: String, exercise: Exercise, context: Context): Map<String, String>? {
        // last date of workout
        var lastDate: String? = null
        var totalSet = 0
        var totalWeight = 0f
        var totalReps = 0
        var totalDistance = 0f
        val dbHelper = DBHelper(context)
        // get last date of workout
        dbHelper.readableDatabase.rawQuery("SELECT DISTINCT date from workout_log " +
                "WHERE action_id=" + exercise.id + " AND action_type=" + exercise.actionType
                + " ORDER BY date ASC", null)
                .use {
                    // Collects every distinct date this exercise was logged on, in ascending
                    // order.
                    if (it.moveToFirst()) {
                        val dates = arrayListOf<String?>()
                        do {
                            val theDate = it.getString(it.getColumnIndex("date"))
                            dates.add(theDate)
                        } while (it.moveToNext())
                        // With one date or none there is no earlier session, lastDate stays null
                        // and the method returns null.
                        if (dates.size > 1) {
                            var i = 0
                            var lastLogDate: String? = null
                            // Finds the given date in the list and takes the entry just before it.
                            // With dates A, B, C and date C, the last session is B. If the date is
                            // first or absent, lastLogDate stays null.
                            loop@ for (d in dates) {
                                if (date == d) {
                                    if (i == 0) {
                                        lastLogDate = null
                                    } else {
                                        lastLogDate = dates[i - 1]
                                    }
                                    break@loop
                                }
                                i++
                            }

                            if (lastLogDate != null) {
                                // get total sets and totalWeight of last time workout
                                dbHelper.readableDatabase.rawQuery("SELECT reps, height, unit, distance from workout_log " +
                                        "WHERE date=? AND action_id=" + exercise.id
                                        + " AND action_type=" + exercise.actionType + "  ORDER BY date ASC",
                                        arrayOf(lastLogDate))
                                        .use { cursor ->
                                            if (cursor.moveToFirst()) {
                                                do {
                                                    val theReps = cursor.getString(cursor.getColumnIndex("reps"))
                                                    // Reps holding a semicolon mark a superset row,
                                                    // which adds to the set count but not to reps,
                                                    // weight or distance.
                                                    if (theReps.contains(";")) {
                                                        // superset row only counts as a set
                                                        totalSet++
                                                    } else { // not superset
                                                        val reps = cursor.getString(cursor.getColumnIndex("reps")).toInt()
                                                        val weight = cursor.getString(cursor.getColumnIndex("height"))
                                                        val unit = cursor.getString(cursor.getColumnIndex("unit"))
                                                        // Cardio adds the raw weight value and the distance
                                                        // only when it is present, with no unit conversion.
                                                        if (exercise.isCardio) {
                                                            totalSet++
                                                            totalReps += reps
                                                            totalWeight += weight.toFloat()

                                                            val distance = cursor.getString(cursor.getColumnIndex("distance"))
                                                            if (!distance.isNullOrEmpty()) {
                                                                totalDistance += distance.toFloat()
                                                            }
                                                        } else {
                                                            // Non-cardio weight is converted by unit and
                                                            // multiplied by reps, so 2 sets of 8 reps at a
                                                            // converted 50 give totalSet 2, totalReps 16 and
                                                            // totalWeight 800.
                                                            val actualWeight = UnitUtil.convertWeightValue(weight, unit)!!
                                                            totalSet++
                                                            totalReps += reps
                                                            totalWeight += actualWeight.toFloat() * reps
                                                        }
                                                    }
                                                } while (cursor.moveToNext())
                                            }
                                        }
                                lastDate = lastLogDate
                            }

                        }
                    }
                }

        dbHelper.close()

        // Null tells the caller no earlier session exists for this exercise.
        val theLastDate = lastDate ?: return null

        // totalWeight is formatted to one decimal place with the default locale, so the decimal
        // separator can differ by device.
        return mapOf("date" to theLastDate,
                "totalSet" to totalSet.toString(),
                "totalWeight" to String.format("%.1f", totalWeight),
                "totalReps" to totalReps.toString(),
                "totalDistance" to totalDistance.toString())
    }

}
