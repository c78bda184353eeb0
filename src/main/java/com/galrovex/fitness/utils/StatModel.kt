package com.galrovex.fitness.utils

/**
 * Totals of one muscle group over one date or period (yyyyMMdd, yyyyMM or yyyy).
 */
class StatModel(var date: String?, var sets: Int?, var volumes: Double?, var distance: Double?, var duration: Double?)
