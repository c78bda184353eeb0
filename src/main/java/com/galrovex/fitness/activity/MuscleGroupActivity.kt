/*
 * Shows exercise categories two ways: a grid of muscle groups with exercise counts, or a
 * front/back body diagram of tappable muscle cells. Picking an entry opens the exercise list for
 * it. Each onResume starts an ExerciseListTask whose result arrives in onDataTaskResult, which
 * stores all exercises, counts each of twelve fixed groups through numberOfGroup and hands the
 * adapter rows of three groups. onClick changes currentMode, switchMode toggles which of the two
 * views is visible, and updateTabImage repaints the tabs to match. The from and date extras read
 * in onCreate are passed on to the list and search screens opened here.
 */
package com.galrovex.fitness.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galrovex.fitness.DBHelper
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.BaseAdapter
import com.galrovex.fitness.adapter.MuscleCellAdapter
import com.galrovex.fitness.adapter.MuscleGroupAdapter
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.MuscleCell
import com.galrovex.fitness.model.MuscleGroup
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.ExerciseListTask
import com.galrovex.fitness.utils.DimenUtil
import com.galrovex.fitness.utils.ImageUtil
import com.tencent.stat.StatService

class MuscleGroupActivity : BaseActivity(), DataAsyncTask.Callback<List<Exercise>>, View.OnClickListener {

    /**
     * Read from the launching intent in onCreate and forwarded, together with dateStr, to every
     * list and search screen opened from here; either is null when the extra is absent.
     */
    internal var from: String? = null
    internal var dateStr: String? = null

    private var muscleGroupAdapter: MuscleGroupAdapter? = null
    private var muscleCellAdapter: MuscleCellAdapter? = null
    private var eTask: ExerciseListTask? = null     // for fetching data of exercise list
    /**
     * Copy of the last task result; numberOfGroup dereferences it with !!, so it must be set
     * before any count is taken, which onDataTaskResult does first.
     */
    private var allExercises: List<Exercise>? = null
    /**
     * Starts at TAB_BY_GROUP (0), which updateTabImage paints as the active tab in onCreate.
     */
    private var currentMode: Int = 0
    /**
     * Holds the side the next switchDirection call from the switch button will show, not the side
     * on screen. switchDirection(true) at setup shows the front and flips this to false, so the
     * first tap shows the back and flips it to true.
     */
    private var isFront = true

    // 0 BY_GROUP   1 BY_SKELETON
    private val TAB_BY_GROUP = 0
    private val TAB_BY_SKELETON = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        from = intent.getStringExtra("from")
        dateStr = intent.getStringExtra("date")
        setContentView(R.layout.activity_muscle_group)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        initMuscleGroupList()
        initMuscleCell()
        updateTabImage()

        StatService.trackCustomKVEvent(this, "exercise_muscle_group", null)
    }

    // ExerciseListUtil brings this screen back with "close" once an exercise is picked
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.getBooleanExtra("close", false) == true) finish()
    }

    override fun onResume() {
        super.onResume()

        // A fresh task runs on every resume, so the counts are recomputed after returning from
        // screens opened here. It uses the thread pool executor rather than the serial default,
        // and eTask keeps only the latest task for onDestroy.
        val task = ExerciseListTask(this)
        task.setTaskCallback(this)
        eTask = task
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "2", "All")
    }

    private fun initMuscleGroupList() {
        this.findViewById<RecyclerView>(R.id.group_list).layoutManager = LinearLayoutManager(this)

        val adapter = MuscleGroupAdapter(this)
        this.findViewById<RecyclerView>(R.id.group_list).adapter = adapter
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<MuscleGroup> {
            override fun onItemClick(m: MuscleGroup) {
                toList(m)
            }
        })
        muscleGroupAdapter = adapter
    }

    private fun toList(group: MuscleGroup) {
        val intent = Intent(this@MuscleGroupActivity,
                ExerciseListActivity::class.java)
        intent.putExtra("group", group)
        intent.putExtra("from", from)
        intent.putExtra("date", dateStr)
        startActivity(intent)

    }

    private fun initMuscleCell() {

        // Passes the current isFront, which alternates on each tap because switchDirection inverts
        // it.
        this.findViewById<ImageView>(R.id.sample_switch).setOnClickListener {
            switchDirection(isFront)
        }

        this.findViewById<RecyclerView>(R.id.muscle_list).addItemDecoration(object :
                RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Only the bottom gets a 10dp gap under each cell.
                outRect.set(0, 0, 0, DimenUtil.dip2px(applicationContext, 10f))
            }
        })

        this.findViewById<RecyclerView>(R.id.muscle_list).layoutManager = LinearLayoutManager(this)

        val adapter = MuscleCellAdapter(this)

        findViewById<RecyclerView>(R.id.muscle_list).adapter = adapter
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<MuscleCell> {
            override fun onItemClick(m: MuscleCell) {
                // Every tap shows that muscle's image, built from the cell's image name plus a
                // fixed suffix. A first tap only selects the cell, clearing any other selection
                // and redrawing the list; a tap on the cell that is already selected opens the
                // exercise list for that muscle.
                ImageUtil.loadImage(findViewById(R.id.muscle_image), m.image + " PM@2x.webp")
                if (m.selected) {
                    val intent = Intent(this@MuscleGroupActivity,
                            ExerciseListActivity::class.java)
                    intent.putExtra("muscle", m)
                    intent.putExtra("from", from)
                    intent.putExtra("date", dateStr)
                    startActivity(intent)
                } else {
                    adapter.resetSelectedStatus()
                    m.selected = true
                    adapter.notifyDataSetChanged()
                }
            }
        })
        muscleCellAdapter = adapter
        // Loads the front cells and image and leaves isFront false, so the next button tap shows
        // the back.
        switchDirection(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.exercise_actions, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when(item?.itemId){
            R.id.exercise_action_search -> {
                val intent = Intent(this@MuscleGroupActivity,
                        ExerciseSearchActivity::class.java)
                intent.putExtra("from", from)
                intent.putExtra("date", dateStr)
                startActivity(intent)
                true
            }
            R.id.exercise_action_add -> {
                toCustom()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // cancel the exercise list task
        if (eTask != null) {
            eTask!!.cancel(true)
        }
    }

    override fun onDataTaskStart() {

    }

    /**
     * A null result leaves the grid as it was. Ids 100 to 111 and the names are fixed, and the
     * name passed to numberOfGroup picks how its count is taken, so these strings must match that
     * method's cases.
     */
    override fun onDataTaskResult(t: List<Exercise>?) {
        if (t != null) {
            this.allExercises = t.toList()
            val excGroups = ArrayList<MuscleGroup>()
            excGroups.add(0, MuscleGroup(100, "Favorites", "favorites", "icon_favorites",
                    numberOfGroup("Favorites")))
            excGroups.add(1, MuscleGroup(101, "Custom", "custom", "icon_custom",
                    numberOfGroup("Custom")))
            excGroups.add(2, MuscleGroup(102, "BodyWeight", "bodyweight", "",
                    numberOfGroup("BodyWeight")))
            excGroups.add(3, MuscleGroup(103, "Chest", "chest", "",
                    numberOfGroup("Chest")))
            excGroups.add(4, MuscleGroup(104, "Back", "back", "",
                    numberOfGroup("Back")))
            excGroups.add(5, MuscleGroup(105, "Shoulders", "shoulders", "",
                    numberOfGroup("Shoulders")))
            excGroups.add(6, MuscleGroup(106, "Legs", "legs", "",
                    numberOfGroup("Legs")))
            excGroups.add(7, MuscleGroup(107, "Hips", "Hips", "",
                    numberOfGroup("Hips")))
            excGroups.add(8, MuscleGroup(108, "Arms", "arms", "",
                    numberOfGroup("Arms")))
            excGroups.add(9, MuscleGroup(109, "Abdominals", "abdominals", "",
                    numberOfGroup("Abdominals")))
            excGroups.add(10, MuscleGroup(110, "Cardio", "cardio", "",
                    numberOfGroup("Cardio")))
            excGroups.add(11, MuscleGroup(111, "Stretch", "stretch", "",
                    numberOfGroup("Stretch")))

            // split the groups into rows of three
            val result = ArrayList<ArrayList<MuscleGroup>>()
            // With the twelve groups, at i = 3, 6 and 9 the filled row is copied into result and
            // cleared, and at i = 11 the last row is added, giving four rows of three; a copy is
            // stored because inner is reused.
            val inner = ArrayList<MuscleGroup>()
            for (i in excGroups.indices) {
                if (i % 3 == 0 && i != 0) {
                    result.add(ArrayList(inner))
                    inner.clear()
                }
                inner.add(excGroups[i])
                if (i == excGroups.size - 1) {
                    result.add(ArrayList(inner))
                }
            }

            muscleGroupAdapter?.setData(result)
        }
    }

    override fun onDataTaskCancelled() {

    }

    private fun toCustom() {
        val intent = Intent(this@MuscleGroupActivity,
                ExerciseCustomActivity::class.java)
        startActivity(intent)
    }

    private fun switchMode() {
        // Decides by the group list's current visibility rather than by currentMode, so it is a
        // plain toggle; onClick calls it only when the mode changes, which keeps the two in step.
        if (findViewById<RecyclerView>(R.id.group_list).visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.group_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.muscle_sample).visibility = View.VISIBLE

        } else {
            findViewById<RecyclerView>(R.id.group_list).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.muscle_sample).visibility = View.GONE
        }
    }

    /**
     * The argument picks the side shown; the field is then inverted rather than set from the
     * argument, so passing the field itself alternates sides.
     */
    private fun switchDirection(isFront: Boolean) {
        if (isFront) {
            muscleCellAdapter?.setData(MuscleCell.front())
            ImageUtil.loadImage(findViewById(R.id.muscle_image), "body-front@2x.webp")
        }else{
            muscleCellAdapter?.setData(MuscleCell.back())
            ImageUtil.loadImage(findViewById(R.id.muscle_image), "body-back@2x.webp")
        }
        this.isFront = !this.isFront
    }

    override fun onClick(v: View?) {
        // A tap on the tab that is already active does nothing; only a change of mode toggles the
        // views and repaints the tabs.
        when (v?.id) {
            R.id.exercise_list_tab_group -> {
                if (currentMode == TAB_BY_SKELETON) {
                    currentMode = TAB_BY_GROUP
                    switchMode()
                    updateTabImage()
                }
            }
            R.id.exercise_list_tab_skeleton -> {
                if (currentMode == TAB_BY_GROUP) {
                    currentMode = TAB_BY_SKELETON
                    switchMode()
                    updateTabImage()
                }
            }
        }
    }

    private fun updateTabImage() {
        // The active tab gets the selected icon and red text (224, 20, 42), the other tab the
        // plain icon and white text.
        if (currentMode == TAB_BY_GROUP) {
            findViewById<TextView>(R.id.exercise_list_tab_group).setCompoundDrawablesWithIntrinsicBounds(
                    null, ResourcesCompat.getDrawable(resources, R.drawable.icon_muscle_selected, null),
                    null, null)
            findViewById<TextView>(R.id.exercise_list_tab_skeleton).setCompoundDrawablesWithIntrinsicBounds(
                    null, ResourcesCompat.getDrawable(resources, R.drawable.icon_body, null),
                    null, null)
            findViewById<TextView>(R.id.exercise_list_tab_group).setTextColor(Color.rgb(224, 20, 42))
            findViewById<TextView>(R.id.exercise_list_tab_skeleton).setTextColor(Color.WHITE)
        } else {
            findViewById<TextView>(R.id.exercise_list_tab_group).setCompoundDrawablesWithIntrinsicBounds(
                    null, ResourcesCompat.getDrawable(resources, R.drawable.icon_muscle, null),
                    null, null)
            findViewById<TextView>(R.id.exercise_list_tab_skeleton).setCompoundDrawablesWithIntrinsicBounds(
                    null, ResourcesCompat.getDrawable(resources, R.drawable.icon_body_selected, null),
                    null, null)
            findViewById<TextView>(R.id.exercise_list_tab_group).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.exercise_list_tab_skeleton).setTextColor(Color.rgb(224, 20, 42))
        }
    }

    /**
     * Custom counts visible exercises whose actionType is 1 or 2. BodyWeight counts isBodyWeight
     * == 1, hidden ones included. Hips counts visible exercises whose primary is Gluteus Maximus,
     * and any other name counts visible exercises whose group equals it. Favorites counts the rows
     * of the exercise_favorites table. Here hidden == 0 means visible.
     */
    private fun numberOfGroup(group: String): Int {
        var count = 0
        when (group) {
            "Custom" -> {
                for (e in allExercises!!) {
                    if ((e.actionType == 1 || e.actionType == 2) && e.hidden == 0) {
                        count++
                    }
                }
            }
            "Favorites" -> {
                // A helper is opened and closed on each call; COUNT(*) yields a single row, so the
                // loop leaves count at that one value.
                val helper = DBHelper(this)
                val db = helper.readableDatabase

                val cursor = db.rawQuery("SELECT COUNT(*) FROM exercise_favorites",
                        null)
                if (cursor.moveToFirst()) {
                    do {
                        count = cursor.getInt(0)
                    } while (cursor.moveToNext())

                }
                cursor.close()
                helper.close()
            }
            "BodyWeight" -> {
                for (e in allExercises!!) {
                    if (e.isBodyWeight == 1) {
                        count++
                    }
                }
            }
            "Hips" -> {
                for (e in allExercises!!) {
                    if (e.primary == "Gluteus Maximus" && e.hidden == 0) {
                        count++
                    }
                }
            }
            else -> {
                for (e in allExercises!!) {
                    if (e.group == group && e.hidden == 0) {
                        count++
                    }
                }
            }
        }
        return count
    }
}
