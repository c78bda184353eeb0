/*
 * Shows one exercise passed in the launching intent under "exercise", as a toolbar title above
 * swipeable tab pages with a tab strip bound to them. onCreate picks the tab title set from the
 * exercise's actionType, then initView builds the toolbar, the tab strip and the pager from the
 * shared exercise and data fields. The options menu hides or shows editing and runs a background
 * favourite task whose callback sets the favourite item's checked state and icon. An edit result
 * either closes the screen or replaces the exercise and refreshes the current page and title.
 */
package com.galrovex.fitness.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.analytics.HitBuilders
import com.galrovex.fitness.App
import com.galrovex.fitness.R
import com.galrovex.fitness.ad.AdManager
import com.galrovex.fitness.adapter.ExerciseDetailPagerAdapter
import com.galrovex.fitness.fragment.ExerciseDetailFragment
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.FavoriteTask
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.UIUtil
import com.tencent.stat.StatService
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class ExerciseDetailActivity : BaseActivity() {

    /**
     * Nullable throughout: every read here is guarded or null-safe, so a missing extra yields a
     * screen with no title rather than a crash.
     */
    private var exercise: Exercise? = null
    /**
     * Both menu items stay null until onCreateOptionsMenu runs, so the task callback and
     * updateFavMenu must treat them as optional.
     */
    private var editMenu: MenuItem? = null
    private var favMenu: MenuItem? = null
    /**
     * Tab titles; must be assigned before initView, because the navigator's getCount and
     * getTitleView and the pager adapter all read it.
     */
    private lateinit var data: Array<String>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        exercise = intent.getParcelableExtra<Exercise>("exercise")
        // An actionType of 2 selects the superset title array; any other value, or a null
        // exercise, selects the default array.
        data = if (exercise != null && exercise!!.actionType == 2) resources.getStringArray(R.array.exercise_detail_tabs_superset)
        else resources.getStringArray(R.array.exercise_detail_tabs)
        // The layout must be set before initView, since initView looks up the toolbar, indicator
        // and pager by id.
        setContentView(R.layout.activity_exercise_detail)
        initView()
        bannerView = findViewById(R.id.exercise_detail_banner)
        requestBanner()
        tracker = (application as App).defaultTracker
        tracker!!.setScreenName("Exercise Detail")
        tracker!!.send(HitBuilders.ScreenViewBuilder().build())
        AdManager.showInterstitialAdForCondition(this)
        StatService.trackCustomKVEvent(this, "exercise_detail", null)
    }

    /**
     * Replaces the exercise and rebuilds the views, but data keeps the title set chosen in
     * onCreate. A new intent without the extra sets exercise to null.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        exercise = intent?.getParcelableExtra("exercise")
        initView()
    }

    private fun initView() {
        // Type 0 routes the title through ResourceUtil with the app name as an extra argument;
        // other types set the toolbar title to the name directly.
        if (exercise != null && exercise!!.actionType == 0) {
            ResourceUtil.setTitle(findViewById(R.id.toolbar), exercise?.name, getString(R.string.app_name))
        } else {
            findViewById<Toolbar>(R.id.toolbar).title = exercise?.name
        }
        setSupportActionBar(findViewById(R.id.toolbar))
        val commonNavigator = CommonNavigator(this@ExerciseDetailActivity)
        // Adjust mode spreads the tabs across the strip's width instead of letting them scroll.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = data.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = UIUtil.commonPagerTitleView(context)
                simplePagerTitleView.text = data[index]
                // Tapping a tab moves the pager to the same index, so tab order must match the
                // pager adapter's page order.
                simplePagerTitleView.setOnClickListener {
                    findViewById<ViewPager>(R.id.view_pager).currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return UIUtil.commonLinePagerIndicator(context)
            }
        }
        findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
        // Binding links pager scrolling to the indicator, so swipes move the underline and the
        // highlighted title.
        ViewPagerHelper.bind(findViewById(R.id.magic_indicator), findViewById(R.id.view_pager))
        val pagerAdapter = ExerciseDetailPagerAdapter(supportFragmentManager, exercise)
        pagerAdapter.setData(data.toList())
        findViewById<ViewPager>(R.id.view_pager).adapter = pagerAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.exercise_detail_actions, menu)
        editMenu = menu?.findItem(R.id.exercise_detail_action_edit)
        favMenu = menu?.findItem(R.id.exercise_detail_action_fav)

        // Editing is not offered for action type 0 or hidden exercises
        if (exercise?.actionType == 0 || exercise?.hidden == 1) {
            editMenu?.isVisible = false
        }
        // An item with a custom action view does not deliver taps through the normal menu path, so
        // its clicks are forwarded here by hand.
        editMenu?.actionView?.setOnClickListener { onOptionsItemSelected(editMenu) }
        // Runs after favMenu is assigned so the query result has an item to mark.
        executeTask("query")
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.exercise_detail_action_edit -> {
                val intent = Intent(this, ExerciseCustomActivity::class.java)
                intent.putExtra("exercise", exercise)
                // Request code 1 is the code onActivityResult checks to recognise the edit
                // screen's reply.
                startActivityForResult(intent, 1)
                return true
            }
            R.id.exercise_detail_action_fav -> {
                executeTask("insert_or_delete")
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful edit reply that carries data is handled; cancelling the edit leaves
        // the screen unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            val isDelete = data.getBooleanExtra("isDelete", false)
            if (isDelete) {
                finish()
                return
            }
            exercise = data.getParcelableExtra("exercise")
            val pagerAdapter = findViewById<ViewPager>(R.id.view_pager).adapter
            if (pagerAdapter != null) {
                val detailPagerAdapter = pagerAdapter as ExerciseDetailPagerAdapter
                // Only the page currently shown is told about the changed exercise.
                val fragment = detailPagerAdapter.getItem(findViewById<ViewPager>(R.id.view_pager).currentItem)
                if (fragment is ExerciseDetailFragment) {
                    fragment.update(exercise)
                }
            }
            // Repeats initView's title rule so a renamed exercise shows its new name at once.
            if (exercise != null && exercise!!.actionType == 0) {
                ResourceUtil.setTitle(findViewById(R.id.toolbar), exercise?.name, getString(R.string.app_name))
            } else {
                findViewById<Toolbar>(R.id.toolbar).title = exercise?.name
            }
        }
    }

    private fun executeTask(action: String) {
        val favoriteTask = FavoriteTask(this)
        favoriteTask.setTaskCallback(object : DataAsyncTask.Callback<Boolean> {
            override fun onDataTaskStart() {

            }

            override fun onDataTaskResult(t: Boolean?) {
                // For "query" a null result counts as not favourited. Any other action flips the
                // current checked state without reading t.
                when (action) {
                    "query" -> {
                        favMenu?.isChecked = t ?: false
                    }
                    else -> {
                        favMenu?.isChecked = !(favMenu?.isChecked ?: false)
                    }
                }
                updateFavMenu()
            }

            override fun onDataTaskCancelled() {

            }
        })
        // Arguments go as strings: action, id, then actionType. With a null exercise the templates
        // produce the text "null" for both values.
        favoriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action, "${exercise?.id}", "${exercise?.actionType}")
    }

    /**
     * Keeps the icon in step with the checked state. If the menu is not yet created, the state
     * reads as false and the setIcon calls do nothing.
     */
    private fun updateFavMenu() {
        if (favMenu?.isChecked ?: false) {
            favMenu?.setIcon(R.drawable.icon_faved)
        } else {
            favMenu?.setIcon(R.drawable.icon_fav)
        }
    }


}
