/*
 * Edits a superset custom exercise made of two member exercises. The fragment fills its form from
 * an optional Exercise in its arguments and lets the user pick each member in MuscleGroupActivity.
 * The pick returns through a broadcast and goes into the slot that exerciseIndex recorded when the
 * picker was opened. Save builds a new Exercise from the form and both member ids, then runs
 * CustomTask on the thread pool; delete runs CustomTask with the delete action. The receiver is
 * registered in onAttach and unregistered in onDestroy, so these two calls must stay paired.
 */
package com.galrovex.fitness.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import cn.bmob.v3.BmobUser

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.rengwuxian.materialedittext.MaterialEditText
import com.galrovex.fitness.App
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.ExerciseDetailActivity
import com.galrovex.fitness.activity.MuscleGroupActivity
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.FPUser
import com.galrovex.fitness.task.CustomTask
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.utils.ResourceUtil
import com.tencent.stat.StatService

import java.io.File
import java.util.Properties

/**
 * The exercise being edited and exerciseIcon are not declared here; they come from
 * ExerciseCustomBaseFragment, as does handleImage.
 */
class ExerciseCustomSupersetFragment : ExerciseCustomBaseFragment() {

    /**
     * Created in onAttach; being lateinit, it is only ready for onDestroy because onAttach always
     * runs first.
     */
    private lateinit var broadcastReceiver: ExerciseSelectionBroadCast
    /**
     * The two members stay null until they are loaded from the edited exercise or picked, and save
     * refuses to run while either one is null.
     */
    private var exercise1: Exercise? = null
    private var exercise2: Exercise? = null
    /**
     * With 0 the next selection broadcast fills exercise1, and with 1 it fills exercise2.
     */
    private var exerciseIndex: Int = 0

    companion object {
        /**
         * Passing null means a new superset is being created; the value is stored under
         * "exercise", the key onCreate reads back.
         */
        fun instance(exercise: Exercise?) : ExerciseCustomSupersetFragment {
            val fragment = ExerciseCustomSupersetFragment()
            val bundle = Bundle()
            bundle.putParcelable("exercise", exercise)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading from arguments rather than a field means the exercise is restored when the
        // fragment is recreated.
        exercise = arguments?.getParcelable<Exercise>("exercise")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exercise_custom_superset, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only in edit mode are the fields prefilled and the delete button shown.
        if (exercise != null) {
            exercise1 = exercise!!.exercise1
            exercise2 = exercise!!.exercise2

            val name = requireView().findViewById<MaterialEditText>(R.id.name_et)
            name.setText(exercise!!.name)
            val desc = requireView().findViewById<MaterialEditText>(R.id.desc_et)
            desc.setText(exercise!!.desc)

            if (exercise1 != null) {
                exercise1!!.setName(requireView().findViewById<MaterialEditText>(R.id.exercise1_et))
            }
            if (exercise2 != null) {
                exercise2!!.setName(requireView().findViewById<MaterialEditText>(R.id.exercise2_et))
            }

            val deleteLayout = requireView().findViewById<View>(R.id.del_long_btn_layout)
            deleteLayout.visibility = View.VISIBLE
            // Save and delete share the long_btn id in two included layouts, so the lookup is
            // scoped to the delete container to get the right button.
            val deleteBtn = requireView().findViewById<View>(R.id.del_long_btn_layout).findViewById<Button>(R.id.long_btn)
            deleteBtn.text = ResourceUtil.getString(deleteBtn.context, "delete", "Delete")
            deleteBtn.background = deleteBtn.context.resources.getDrawable(R.drawable.shape_grey_round_button)
            deleteBtn.setOnClickListener {
                showDeleteDialog()
            }
        }

        // Both fields open the same picker, and only exerciseIndex tells the two apart.
        requireView().findViewById<MaterialEditText>(R.id.exercise1_et).setOnClickListener {
            showExercise1List()
        }
        requireView().findViewById<MaterialEditText>(R.id.exercise2_et).setOnClickListener {
            showExercise2List()
        }

        val saveBtn = requireView().findViewById<View>(R.id.save_long_btn_layout).findViewById<Button>(R.id.long_btn)
        saveBtn.setOnClickListener { save() }
        saveBtn.text = ResourceUtil.getString(context!!, "save", "Save")

        // A custom icon is read by file name from externalCacheDir, and the default name uses the
        // bundled drawable. Both caches are skipped so that a replaced file with the same name
        // shows its new content.
        if (exercise != null && exercise!!.icon != "icon_default_custom_exercise.png") {
            Glide.with(context!!)
                    .load(File(context!!.externalCacheDir.toString() + "/" + exercise!!.icon))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(requireView().findViewById<ImageView>(R.id.exercise_icon_iv))
        } else {
            Glide.with(context!!)
                    .load(R.drawable.icon_default_custom_exercise)
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(requireView().findViewById<ImageView>(R.id.exercise_icon_iv))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val intentFilter = IntentFilter()
        intentFilter.addAction("Exercise_Builder_Exercise_Selected")
        broadcastReceiver = ExerciseSelectionBroadCast()
        // On API 33 and up the receiver is registered as not exported, so other apps cannot
        // deliver this action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(broadcastReceiver, intentFilter)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the member fields when the user returns from the picker or reopens the screen.
        updateViews()
    }

    override fun onDestroy() {
        // Pairs with the registration in onAttach; if the activity is already null, no unregister
        // call is made.
        activity?.unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    private fun updateViews() {
        if (exercise1 != null) {
            // A member with actionType 0 has its name set through ResourceUtil.setText, and any
            // other type has its raw name written as is; for example, type 1 named "Curl" shows
            // "Curl".
            if (exercise1!!.actionType == 0) ResourceUtil.setText(requireView().findViewById<MaterialEditText>(R.id.exercise1_et),
                    exercise1?.name)
            else {
                val editText = requireView().findViewById<MaterialEditText>(R.id.exercise1_et)
                editText.setText(exercise1?.name)
            }
        }

        if (exercise2 != null) {
            if (exercise2!!.actionType == 0) ResourceUtil.setText(requireView().findViewById<MaterialEditText>(R.id.exercise2_et),
                    exercise2!!.name)
            else {
                val editText = requireView().findViewById<MaterialEditText>(R.id.exercise2_et)
                editText.setText(exercise2!!.name)
            }
        }
    }

    private fun showExercise1List() {
        val intent = Intent(context!!, MuscleGroupActivity::class.java)
        intent.putExtra("from", "build_exercise")
        activity?.startActivity(intent)
        // The index is set after the launch, which still works because the picker's broadcast only
        // arrives later on the main thread.
        exerciseIndex = 0
    }

    private fun showExercise2List() {
        val intent = Intent(context!!, MuscleGroupActivity::class.java)
        intent.putExtra("from", "build_exercise")
        activity?.startActivity(intent)
        exerciseIndex = 1
    }

    private fun save() {
        val nameET = requireView().findViewById<MaterialEditText>(R.id.name_et)
        val name = nameET.text.toString()

        // A blank or whitespace-only name, or either member missing, stops the save with a toast.
        if (exercise1 == null || exercise2 == null || name.trim().isEmpty()) {
            Toast.makeText(App.context, R.string.fill_all_data, Toast.LENGTH_SHORT).show()
            return
        }

        // A newly picked image needs a logged-in Bmob user, so without one the save stops here.
        if (exerciseIcon != null && BmobUser.getCurrentUser(FPUser::class.java) == null) {
            Toast.makeText(context, R.string.not_logged_in, Toast.LENGTH_SHORT).show()
            return
        }

        // Only new supersets are reported to the stats service, not edits.
        if (exercise == null) {
            val properties = Properties();
            properties.setProperty("type", "supersets")
            StatService.trackCustomKVEvent(context, "exercise_builder_done", properties)
        }

        val icon = handleImage();
        // Editing keeps the old id, muscle fields and image, while a new exercise uses id -1 and
        // nulls; both store each member's id as a string together with its actionType.
        val newExercise = if (exercise != null) Exercise(
                exercise!!.id, exercise!!.group, exercise!!.primary, exercise!!.secondary, name, icon, exercise!!.image,
                requireView().findViewById<MaterialEditText>(R.id.desc_et).text.toString(), null, 2, 0, 0,
                exercise1!!.id.toString(), exercise1!!.actionType,
                exercise2!!.id.toString(), exercise2!!.actionType
        )
        else Exercise(
                -1, null, null, null, name, icon, null,
                requireView().findViewById<MaterialEditText>(R.id.desc_et).text.toString(), null, 2, 0, 0,
                exercise1!!.id.toString(), exercise1!!.actionType,
                exercise2!!.id.toString(), exercise2!!.actionType
        )

        // The full member objects are attached as well, so the detail screen receives them along
        // with the ids.
        newExercise.exercise1 = exercise1
        newExercise.exercise2 = exercise2

        val task = CustomTask(context!!, newExercise)
        task.setTaskCallback(object : DataAsyncTask.Callback<Boolean> {
            override fun onDataTaskResult(result: Boolean?) {
                // A new exercise gets the id assigned on insert
                if (newExercise.id == -1) newExercise.id = task.newId
                val intent = Intent(activity, ExerciseDetailActivity::class.java)
                intent.putExtra("exercise", newExercise)
                // SINGLE_TOP with CLEAR_TOP brings back a detail screen already in the back stack
                // instead of stacking a second one, and then this screen closes.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                activity?.finish()
            }

            override fun onDataTaskCancelled() {}
            override fun onDataTaskStart() {}
        })
        // On THREAD_POOL_EXECUTOR this task can run in parallel with other AsyncTasks instead of
        // waiting behind them in the serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CustomTask.INSERT_OR_UPDATE)
    }

    private fun showDeleteDialog() {
        AlertDialog.Builder(activity)
                .setMessage(R.string.delete_custom)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) { _, _ -> delete() }
                .show()
    }

    private fun delete() {
        if (exercise != null) {
            val task = CustomTask(context!!, exercise!!)
            task.setTaskCallback(object : DataAsyncTask.Callback<Boolean> {
                override fun onDataTaskResult(result: Boolean?) {
                    // The isDelete extra tells the calling screen that the exercise was removed,
                    // so it can react to RESULT_OK.
                    val intent = Intent()
                    intent.putExtra("isDelete", true)
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                }

                override fun onDataTaskCancelled() {}
                override fun onDataTaskStart() {}
            })
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CustomTask.DELETE)
        }
    }

    fun updateImage(image: File) {
        // Stored so that save's login check and handleImage pick up the new file; the preview
        // skips the caches for the same reason as in onViewCreated.
        this.exerciseIcon = image
        Glide.with(context!!)
                .load(image)
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(requireView().findViewById<ImageView>(R.id.exercise_icon_iv))
    }

    // Stores the picked exercise in the slot chosen by exerciseIndex
    inner class ExerciseSelectionBroadCast : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A broadcast without the extra leaves the slot null, and save will then ask for all
            // data again.
            if (exerciseIndex == 0) exercise1 = intent?.getParcelableExtra<Exercise>("exercise")
            else exercise2 = intent?.getParcelableExtra<Exercise>("exercise")
            updateViews()
        }
    }
}
