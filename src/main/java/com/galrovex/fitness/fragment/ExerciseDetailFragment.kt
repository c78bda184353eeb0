/*
 * Shows the details of one exercise in a fragment. The factory stores the exercise in the
 * arguments bundle, onCreate reads it back, and onViewCreated passes it to update, which fills the
 * inflated layout. update picks one of three layouts by actionType: two frame animations, two
 * muscle images, or one animation plus the muscle images. It uses view!! and context!!, so it must
 * run only while the view exists and the fragment is attached.
 */
package com.galrovex.fitness.fragment

import android.graphics.BitmapFactory
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galrovex.fitness.R
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.utils.ImageUtil
import com.galrovex.fitness.utils.ResourceUtil

class ExerciseDetailFragment: BaseFragment() {


	companion object {
		/**
		 * A null exercise is accepted here and stored under the key "exercise", but update later
		 * throws NullPointerException for it.
		 */
		fun instance(exercise: Exercise?):ExerciseDetailFragment{
			val fragment = ExerciseDetailFragment()
			val bundle = Bundle()
			bundle.putParcelable("exercise", exercise)
			fragment.arguments = bundle
			return fragment
		}
	}

	private var exercise: Exercise? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// This is read in onCreate, so the field is set before onViewCreated calls update.
		exercise = arguments?.getParcelable("exercise")
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_exercise_detail, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// This runs after onCreateView has returned the inflated layout, so view!! inside update
		// is non-null here.
		update(exercise)
	}

	/**
	 * Precondition: the view exists and the fragment is attached; otherwise a !! throws. Calling
	 * it again rebuilds the animations and resets visibility for the new exercise.
	 */
	fun update(exercise: Exercise?){
		if (exercise == null) throw NullPointerException()
		// actionType 2 plays one animation for exercise1 and one for exercise2, and hides the
		// muscle section.
		if (exercise.actionType == 2) {
			val anim1 = AnimationDrawable()
			try {
				val ctx = context!!
				ctx.assets.open("${exercise.exercise1!!.image}-1@2x.webp").use {
					val icon = BitmapFactory.decodeStream(it, null, bitmapOptions)
					anim1.addFrame(BitmapDrawable(ctx.resources, icon), 1000)
				}
				// An exercise whose group equals "Cardio" gets only frame 1, so its animation is a
				// single still image.
				if (exercise.exercise1!!.group != "Cardio") {
					for (index in 2..10) {
						ctx.assets.open("${exercise.exercise1!!.image}-$index@2x.webp").use {
							val icon = BitmapFactory.decodeStream(it, null, bitmapOptions)
							anim1.addFrame(BitmapDrawable(ctx.resources, icon), 1000)
						}
					}
				}
			} catch (e: Exception) {
				// a failed load ends loading; the frames loaded so far are still shown
			} finally {
				// finally runs even when frame 1 fails, so the ImageView may get an animation with
				// no frames.
				val iv1 = view!!.findViewById<ImageView>(R.id.exercise_anim_iv)
				iv1.background = anim1
				anim1.start()
			}

			val anim2 = AnimationDrawable()
			try {
				val ctx = context!!
				ctx.assets.open("${exercise.exercise2!!.image}-1@2x.webp").use {
					val icon = BitmapFactory.decodeStream(it, null, bitmapOptions)
					anim2.addFrame(BitmapDrawable(ctx.resources, icon), 1000)
				}
				if (exercise.exercise2!!.group != "Cardio") {
					for (index in 2..10){
						ctx.assets.open("${exercise.exercise2!!.image}-$index@2x.webp").use {
							val icon = BitmapFactory.decodeStream(it, null, bitmapOptions)
							anim2.addFrame(BitmapDrawable(ctx.resources, icon), 1000)
						}
					}
				}
			} catch (e: Exception) {
				// a failed load ends loading; the frames loaded so far are still shown
			} finally {
				val iv2 = view!!.findViewById<ImageView>(R.id.exercise_anim_iv2)
				iv2.background = anim2
				anim2.start()
			}

			// Both muscle views and the second divider are hidden because this layout shows only
			// the two animations.
			view!!.findViewById<LinearLayout>(R.id.exercise_muscle_layout).visibility = View.GONE
			view!!.findViewById<View>(R.id.divide_line_2).visibility = View.GONE

			view!!.findViewById<TextView>(R.id.exercise_desc_tv).text = exercise.desc
		}else if (exercise.actionType == 1){
			// actionType 1 hides both animation views and shows only the muscle images and the
			// description.
			view!!.findViewById<ImageView>(R.id.exercise_anim_iv).visibility = View.GONE
			view!!.findViewById<ImageView>(R.id.exercise_anim_iv2).visibility = View.GONE
			view!!.findViewById<View>(R.id.divide_line1).visibility = View.GONE

			val muscleLeft = view!!.findViewById<ImageView>(R.id.exercise_muscle_left_iv)
			ImageUtil.loadImage(muscleLeft, "${exercise.primary} PM@2x.webp")

			val muscleRight = view!!.findViewById<ImageView>(R.id.exercise_muscle_right_iv)
			ImageUtil.loadImage(muscleRight, "${exercise.secondary} SM@2x.webp")

			val desc = view!!.findViewById<TextView>(R.id.exercise_desc_tv)
			desc.text = exercise.desc
		}else{
			// Any other actionType shows one animation built from the exercise's own image and
			// group, plus the muscle images.
			view!!.findViewById<ImageView>(R.id.exercise_anim_iv2).visibility = View.GONE
			val anim1 = AnimationDrawable()
			try {
				val ctx = context!!
				ctx.assets.open("${exercise.image}-1@2x.webp").use {
					val icon = BitmapFactory.decodeStream(it, null, bitmapOptions)
					anim1.addFrame(BitmapDrawable(ctx.resources, icon), 1000)
				}
				if (exercise.group != "Cardio") {
					for (index in 2..10) {
						ctx.assets.open("${exercise.image}-$index@2x.webp").use {
							val icon = BitmapFactory.decodeStream(it, null, bitmapOptions)
							anim1.addFrame(BitmapDrawable(ctx.resources, icon), 1000)
						}
					}
				}
			} catch (e: Exception) {
				// a failed load ends loading; the frames loaded so far are still shown
			} finally {
				val iv1 = view!!.findViewById<ImageView>(R.id.exercise_anim_iv)
				iv1.background = anim1
				anim1.start()
			}

			val muscleLeft = view!!.findViewById<ImageView>(R.id.exercise_muscle_left_iv)
			ImageUtil.loadImage(muscleLeft, "${exercise.primary} PM@2x.webp")

			val muscleRight = view!!.findViewById<ImageView>(R.id.exercise_muscle_right_iv)
			ImageUtil.loadImage(muscleRight, "${exercise.secondary} SM@2x.webp")

			val desc = view!!.findViewById<TextView>(R.id.exercise_desc_tv)
			// This branch sets the description through ResourceUtil.setText, while the other two
			// branches assign the text directly.
			ResourceUtil.setText(desc, exercise.desc)
		}
	}
}
