/*
 * Lets the user create a single custom exercise, or edit and delete one passed in through the
 * fragment arguments; a null exercise means create mode. After the view exists, initView fills the
 * form and wires the pickers and buttons. initData then loads muscle groups on a background task
 * and builds the muscles from the front and back cells. The pickers write localized names into the
 * fields, and save maps those names back through indexOf, builds an Exercise and hands it to
 * CustomTask. The inherited exercise and exerciseIcon fields are shared across these steps.
 */
package com.galrovex.fitness.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.AsyncTask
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
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.FPUser
import com.galrovex.fitness.model.MuscleCell
import com.galrovex.fitness.model.MuscleGroup
import com.galrovex.fitness.task.CustomTask
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.MuscleGroupTask
import com.galrovex.fitness.utils.ResourceUtil
import com.tencent.stat.StatService

import java.io.File
import java.util.Properties

class ExerciseCustomSingleFragment : ExerciseCustomBaseFragment() {

    /**
     * Each model list has a name list built from it. The pickers show the name lists, and save
     * turns a chosen name back into a model by looking it up with indexOf.
     */
    private var groups = ArrayList<MuscleGroup>()
    private var groupNames = ArrayList<String>()
    private var muscles = ArrayList<MuscleCell>()
    private var muscleNames = ArrayList<String>()

    companion object {
        // Stores the exercise, possibly null, under the "exercise" key that onCreate reads back. A
        // null value opens the screen in create mode.
        fun instance(exercise: Exercise?): ExerciseCustomSingleFragment {
            val fragment = ExerciseCustomSingleFragment()
            val bundle = Bundle()
            bundle.putParcelable("exercise", exercise)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        exercise = arguments?.getParcelable("exercise")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exercise_custom_single, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    private fun initView() {
        // In edit mode only, the fields are prefilled and the delete button is shown. Group and
        // muscle values are lowercased and their spaces become underscores before
        // ResourceUtil.setText, so a primary of "Lower Back" is passed as "lower_back".
        if (null != exercise) {
            requireView().findViewById<MaterialEditText>(R.id.name_et).setText(exercise?.name)
            requireView().findViewById<MaterialEditText>(R.id.desc_et).setText(exercise?.desc)

            ResourceUtil.setText(requireView().findViewById<MaterialEditText>(R.id.group_et), exercise?.group?.toLowerCase())
            ResourceUtil.setText(requireView().findViewById<MaterialEditText>(R.id.muscle_et), exercise?.primary?.toLowerCase()?.replace(" ", "_"))
            ResourceUtil.setText(requireView().findViewById<MaterialEditText>(R.id.muscle_sec_et), exercise?.secondary?.toLowerCase()?.replace(" ", "_"))

            requireView().findViewById<View>(R.id.del_long_btn_layout).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.del_long_btn_layout).findViewById<Button>(R.id.long_btn).apply {
                // Inside apply, context resolves to the button's own context, not the fragment's.
                text = ResourceUtil.getString(context!!, "delete", "Delete")
                background = context!!.resources.getDrawable(R.drawable.shape_grey_round_button)
                setOnClickListener {
                    showDeleteDialog()
                }
            }
        }
        // A stored custom icon is read from the external cache directory; for example, icon
        // "abc.png" loads externalCacheDir/abc.png. Create mode or the default file name shows the
        // bundled drawable. Both Glide caches are off, so each load reads the source again and a
        // file replaced at the same path shows its new content.
        if (null != exercise && exercise?.icon != "icon_default_custom_exercise.png") {
            Glide.with(context!!)
                .load(File("${context!!.externalCacheDir}/${exercise!!.icon}"))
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

        requireView().findViewById<MaterialEditText>(R.id.group_et).setOnClickListener {
            showGroupList()
        }
        requireView().findViewById<MaterialEditText>(R.id.muscle_et).setOnClickListener {
            showMuscleList()
        }
        requireView().findViewById<MaterialEditText>(R.id.muscle_sec_et).setOnClickListener {
            showMuscleSecList()
        }
        requireView().findViewById<View>(R.id.save_long_btn_layout).findViewById<Button>(R.id.long_btn).apply {
            // The labelled this selects the fragment's context rather than the button's.
            text = ResourceUtil.getString(this@ExerciseCustomSingleFragment.context!!, "save", "Save")
            setOnClickListener {
                save()
            }
        }
    }

    private fun initData() {
        // Taken here, so the group task's result still has it when the user has left the screen.
        val context = requireContext()
        val groupTask = MuscleGroupTask(context)
        groupTask.setTaskCallback(object : DataAsyncTask.Callback<List<MuscleGroup>> {
            override fun onDataTaskStart() {

            }

            override fun onDataTaskResult(t: List<MuscleGroup>?) {
                if (t != null) {
                    // Every returned model is added, but a name that ResourceUtil yields as null
                    // or empty is left out of groupNames. Until this result arrives, the group
                    // picker lists nothing.
                    groups.addAll(t)
                    for (curG in t) {
                        val groupName = ResourceUtil.getString(context, curG.name)
                        if (!groupName.isNullOrEmpty()) {
                            groupNames.add(groupName)
                        }
                    }
                }
            }

            override fun onDataTaskCancelled() {

            }

        })
        // The task runs on the thread pool, so the muscle list below is filled while the groups
        // are still loading.
        groupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        // The muscles are known at once, unlike the groups. Front cells come first, then back
        // cells, and names that resolve to null or empty are skipped as with groups.
        muscles.addAll(MuscleCell.front())
        muscles.addAll(MuscleCell.back())
        for (curM in muscles) {
            val muscleName = ResourceUtil.getString(context, curM.name)
            if (!muscleName.isNullOrEmpty()) {
                muscleNames.add(muscleName)
            }
        }
    }

    /**
     * Writes the chosen localized name into the field, and save later looks it up again in
     * groupNames.
     */
    private fun showGroupList() {
        AlertDialog.Builder(activity)
            .setItems(groupNames.toTypedArray()) { _, which ->
                requireView().findViewById<MaterialEditText>(R.id.group_et)
                    .setText(groupNames[which])
            }
            .show()
    }

    /**
     * The primary and secondary pickers share muscleNames, so the same muscle can be chosen for
     * both.
     */
    private fun showMuscleList() {
        AlertDialog.Builder(activity)
            .setItems(muscleNames.toTypedArray()) { _, which ->
                requireView().findViewById<MaterialEditText>(R.id.muscle_et)
                    .setText(muscleNames[which])
            }
            .show()
    }

    private fun showMuscleSecList() {
        AlertDialog.Builder(activity)
            .setItems(muscleNames.toTypedArray()) { _, which ->
                requireView().findViewById<MaterialEditText>(R.id.muscle_sec_et)
                    .setText(muscleNames[which])
            }
            .show()
    }

    private fun save() {
        val name = requireView().findViewById<MaterialEditText>(R.id.name_et).text.toString()
        val group = requireView().findViewById<MaterialEditText>(R.id.group_et).text.toString()
        val muscle = requireView().findViewById<MaterialEditText>(R.id.muscle_et).text.toString()
        val muscleSec =
            requireView().findViewById<MaterialEditText>(R.id.muscle_sec_et).text.toString()

        // Input made only of whitespace, such as a name of "  ", counts as empty. A name that
        // passes is still stored untrimmed.
        if (name.trim().isEmpty() || group.trim().isEmpty() || muscle.trim().isEmpty() || muscleSec.trim().isEmpty()) {
            Toast.makeText(App.context, R.string.fill_all_data, Toast.LENGTH_SHORT).show()
            return
        }

        // Signing in is required only when a new image was picked through updateImage.
        if (null != exerciseIcon && BmobUser.getCurrentUser(FPUser::class.java) == null) {
            Toast.makeText(context, R.string.not_logged_in, Toast.LENGTH_SHORT).show()
            return
        }

        // Only creation is counted, with type single, as soon as validation passes and before the
        // save task runs or reports.
        if (null == exercise) {
            val prop = Properties()
            prop.setProperty("type", "single")
            StatService.trackCustomKVEvent(context, "exercise_builder_done", prop)
        }

        val icon = handleImage()
        // Editing keeps the stored id and image, and the stored group while the group list has not
        // loaded yet (the field then still shows it). A new exercise gets id -1 and no image, and
        // the -1 is replaced after insert.
        val newExercise = if (null != exercise) {
            // Both branches resolve the primary and secondary muscles by looking up the field text
            // in muscleNames and storing the matching cell's image value. The trailing literal
            // arguments are the same in both branches.
            Exercise(
                exercise!!.id,
                groups.getOrNull(groupNames.indexOf(group))?.group ?: exercise!!.group,
                muscles[muscleNames.indexOf(muscle)].image,
                muscles[muscleNames.indexOf(muscleSec)].image,
                name,
                icon,
                exercise!!.image,
                requireView().findViewById<MaterialEditText>(R.id.desc_et).text.toString(),
                null,
                1,
                0,
                0,
                null,
                0,
                null,
                0
            )
        } else {
            Exercise(
                -1,
                groups[groupNames.indexOf(group)].group,
                muscles[muscleNames.indexOf(muscle)].image,
                muscles[muscleNames.indexOf(muscleSec)].image,
                name,
                icon,
                null,
                requireView().findViewById<MaterialEditText>(R.id.desc_et).text.toString(),
                null,
                1,
                0,
                0,
                null,
                0,
                null,
                0
            )
        }
        val customTask = CustomTask(context!!, newExercise)
        customTask.setTaskCallback(object : DataAsyncTask.Callback<Boolean> {
            override fun onDataTaskStart() {

            }

            override fun onDataTaskResult(t: Boolean?) {
                // A failed save keeps this screen open.
                if (t != true) return
                if (newExercise.id == -1)
                    newExercise.id = customTask.newId
                // The detail screen receives the exercise with its final id. CLEAR_TOP with
                // SINGLE_TOP closes the activities above an existing detail screen and delivers
                // this intent to it instead of creating another, and then the editor's activity is
                // finished.
                val intent = Intent(activity, ExerciseDetailActivity::class.java)
                intent.putExtra("exercise", newExercise)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                activity?.finish()
            }

            override fun onDataTaskCancelled() {

            }
        })
        // Runs on the thread pool, and only a true result from the callback above leaves this
        // screen.
        customTask.executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            CustomTask.INSERT_OR_UPDATE
        )
    }

    /**
     * Deletion happens only after the user confirms; cancel just closes the dialog.
     */
    private fun showDeleteDialog() {
        AlertDialog.Builder(activity)
            .setMessage(R.string.delete_custom)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _, _ ->
                delete()
            }
            .show()
    }

    private fun delete() {
        // Does nothing in create mode, where the delete button is never shown.
        if (null != exercise) {
            val customTask = CustomTask(context!!, exercise!!)
            customTask.setTaskCallback(object : DataAsyncTask.Callback<Boolean> {
                override fun onDataTaskStart() {

                }

                // The caller gets RESULT_OK with isDelete set to true, and the activity closes
                // whatever Boolean the task reports.
                override fun onDataTaskResult(t: Boolean?) {
                    val intent = Intent()
                    intent.putExtra("isDelete", true)
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                }

                override fun onDataTaskCancelled() {

                }

            })
            customTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CustomTask.DELETE)
        }
    }

    /**
     * Keeps the picked file in exerciseIcon, which makes save require a signed-in user. The image
     * is shown with both Glide caches off, like the stored icon in initView.
     */
    fun updateImage(image: File) {
        exerciseIcon = image
        Glide.with(context!!)
            .load(image)
            .apply(RequestOptions.skipMemoryCacheOf(true))
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
            .into(requireView().findViewById<ImageView>(R.id.exercise_icon_iv))
    }
}
