/*
 * Links an exercise by id and type to a favorite entry with its own id.
 */
package com.galrovex.fitness.model

class ExerciseFavorite(var id: Int, var exerciseId: Int, var exerciseType: Int) {
}
