/*
 * Builds a per-muscle-group summary of workout logs between two dates, which are the first two
 * params and are both inclusive. Each workout_log row is parsed and matched to an exercise through
 * TaskUtil. It is then added to per-group counts of sets, lifted volume and distinct training
 * dates, plus a set of groups seen. Cardio work also adds to running duration and distance totals.
 * Combined entries (action type 2) are split, and each half is counted on its own. Results go into
 * a StatResultModel, which keeps its defaults if no row falls in the range.
 */
package com.galrovex.fitness.task

import android.content.Context

import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.utils.TaskUtil
import com.galrovex.fitness.utils.UnitUtil

class MuscleGroupReportTask(
    val context: Context
) : DataAsyncTask<StatResultModel>() {
    private val dbHelper = DBHelper(context)

    override fun doInBackground(vararg params: String?): StatResultModel {
        val model = StatResultModel()

        // Per-group accumulators: sets gains one per counted log, and volume sums converted weight
        // times reps. Days holds distinct date strings, so two logs on the same date count once.
        val statSetsDic = HashMap<String, Int>()
        val statVolumeDic = HashMap<String, Float>()
        val groups = HashSet<String>()
        val days = HashMap<String, HashSet<String>>()
        // Cardio totals are summed across all groups rather than per group.
        var duration = 0F
        var distance = 0F

        // Both bounds are required and are compared against the date column inclusively.
        val startDate = params[0]
        val endDate = params[1]

        // Cleared before the loop, ahead of every findExercise lookup below.
        TaskUtil.allExercises = null
        dbHelper.readableDatabase.rawQuery("SELECT * FROM workout_log WHERE date >= ? AND date <= ?",
            arrayOf(startDate, endDate)).use { c ->

            if (c.moveToFirst()) {
                do {
                    val log = TaskUtil.parseExerciseLogFromCursor(c)

                    // Looked up by the log's eid and actionType as strings; a log with no matching
                    // exercise is skipped entirely.
                    val exercise =
                        TaskUtil.findExercise(log.eid.toString(), log.actionType.toString())
                    exercise?.let {
                        // Action type 2 is a combined entry: multi_action_ids and
                        // multi_action_types each hold two ';'-separated parts, and index 0 or 1
                        // also selects the matching weights, distances and repsList value. Fewer
                        // than two parts throws.
                        if (it.actionType == 2) {
                            val ids = log.multi_action_ids.split(";")
                            val multiExerciseId1 = ids[0];
                            val multiExerciseId2 = ids[1];

                            val types = log.multi_action_types.split(";")
                            val actionType1 = types[0]
                            val actionType2 = types[1]

                            val exercise1 = TaskUtil.findExercise(multiExerciseId1, actionType1)
                            val exercise2 = TaskUtil.findExercise(multiExerciseId2, actionType2)
                            // Both halves must resolve; if either lookup fails, neither half is
                            // counted.
                            exercise1?.let { exercise ->
                                exercise2?.let {
                                    // A stretch half is skipped entirely here, unlike the
                                    // single-entry branch, which still records the group and date
                                    // of a stretch.
                                    if (!exercise1.isStretch) {
                                    val group = exercise1.group!!
                                        statSetsDic[group] = (statSetsDic[group] ?: 0) + 1

                                        var volume = statVolumeDic[group] ?: 0F
                                        if (exercise1.isCardio) {
                                            // For cardio the weights slot holds the duration, so
                                            // volume stays unchanged, yet the group's volume entry
                                            // is still written, possibly as 0.
                                            duration += log.weights[0].toFloat()
                                            distance += log.distances[0].toFloat()
                                    } else {
                                            // Volume is converted weight times reps; for example,
                                            // a converted weight of 20 with 10 reps adds 200 to
                                            // the group. The !! throws if convertWeightValue
                                            // returns null.
                                            val weight =
                                                UnitUtil.convertWeightValue(
                                                    log.weights[0],
                                            log.unit
                                                )!!
                                            volume += weight.toFloat() * log.repsList[0].toFloat()
                                        }
                                        statVolumeDic[group] = volume
                                        groups.add(group)

                                        var dates = days[group] ?: HashSet()
                                        dates.add(log.date!!)
                                        days[group] = dates
                                    }

                                    // Same steps as the first half, reading index 1 of weights,
                                    // distances and repsList.
                                    if (!exercise2.isStretch) {
                                        val group = exercise2.group!!
                                        statSetsDic[group] = (statSetsDic[group] ?: 0) + 1

                                        var volume = statVolumeDic[group] ?: 0F
                                        if (exercise2.isCardio) {
                                            duration += log.weights[1].toFloat()
                                            distance += log.distances[1].toFloat()
                                        } else {
                                            val weight =
                                                UnitUtil.convertWeightValue(
                                                    log.weights[1],
                                                    log.unit
                                                )!!
                                            volume += weight.toFloat() * log.repsList[1].toFloat()
                                        }
                                        statVolumeDic[group] = volume
                                        groups.add(group)

                                        var dates = days[group] ?: HashSet()
                                        dates.add(log.date!!)
                                        days.put(group, dates)
                                    }

                                }
                            }
                        } else {
                            // A null group throws here, even for a stretch.
                            val group = it.group!!
                            // 拉伸动作不参与运动组数统计
                            if (!exercise.isStretch) {
                                statSetsDic[group] = (statSetsDic[group] ?: 0) + 1

                                var volume = statVolumeDic[group] ?: 0F
                                if (exercise.isCardio) {
                                    // As in the combined branch, the weight field carries the
                                    // cardio duration.
                                    duration += log.weight.toFloat()
                                    // A missing distance or the "-" placeholder counts as 0 rather than failing to parse.
                                    distance += if (log.distance.isNullOrEmpty() || log.distance == "-") 0F else log.distance.toFloat()
                                } else {
                                    val weight =
                                        UnitUtil.convertWeightValue(
                                            log.weight,
                                            log.unit
                                        )!!
                                    volume += weight.toFloat() * log.reps.toFloat()
                                }
                                statVolumeDic[group] = volume
                            }

                            // 避免拉伸动作仅有时长，加不上"天"导致无法读取
                            groups.add(group)

                            // Dates are recorded for stretches too, so a group trained only with
                            // stretches still appears in groups and days, with no sets or volume
                            // entry.
                            var dates = days[group] ?: HashSet()
                            dates.add(log.date!!)
                            days[group] = dates
                        }
                    }
                } while (c.moveToNext())

                // Assigned only when at least one row exists; an empty range returns the model
                // with its default values.
                model.setsDic = statSetsDic
                model.volumeDic = statVolumeDic
                model.groups = groups
                model.days = days

                model.duration = duration
                model.distance = distance
            }
        }

        // By this point the use block has already closed the cursor.
        dbHelper.close()
        return model
    }
}
