/*
 * Workouts-per-week widget: type 0, so stringForType gives "workoutsPerWeek".
 */
package com.galrovex.fitness.model

class WidgetPerWeek : Widget(0, 0)
