/*
 * Builds a custom exercise in one of two modes, single or superset. Each mode gets a pager page
 * with a tab indicator, and the user can attach a gallery photo to a page. If an Exercise comes in
 * the intent, only the page for its actionType is shown; otherwise both pages appear and the
 * selected page index is tracked. The photo callback uses the pager adapter stored by initView, so
 * initView must run first. initData loads muscle group names on a background thread and muscle
 * names directly, skipping any that resolve to null or empty.
 */
package com.galrovex.fitness.activity

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.viewpager.widget.ViewPager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.ExerciseCustomPagerAdapter
import com.galrovex.fitness.model.Exercise
import com.galrovex.fitness.model.MuscleCell
import com.galrovex.fitness.model.MuscleGroup
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.task.MuscleGroupTask
import com.galrovex.fitness.utils.GlideEngine
import com.galrovex.fitness.utils.ResourceUtil
import com.galrovex.fitness.utils.UIUtil
import com.tencent.stat.StatService
import java.io.File
import kotlinx.android.synthetic.main.activity_exercise_custom.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class ExerciseCustomActivity : BaseActivity() {

  lateinit private var pagerAdapter: ExerciseCustomPagerAdapter

  /**
   * When non-null, this fixes the screen to the one mode picked by its actionType.
   */
  var exercise: Exercise? = null
  private var currentImage: File? = null
  /**
   * Kept up to date by the page change listener; it picks the page for the photo only when
   * exercise is null.
   */
  private var pageIdx = 0
  private var groups = ArrayList<MuscleGroup>()
  /**
   * Names that resolve to null or empty are skipped, so the indices here can drift from those in
   * groups.
   */
  private var groupNames = ArrayList<String>()
  private var muscles = ArrayList<MuscleCell>()
  /**
   * Unresolved names are skipped, so the indices here can drift from those in muscles.
   */
  private var muscleNames = ArrayList<String>()

  /**
   * The order matters because actionType - 1 indexes this array: actionType 1 gives "single" and 2
   * gives "superset".
   */
  var titles = arrayOf("single", "superset")

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_exercise_custom)
    setSupportActionBar(toolbar)

    // Read before initView because the navigator and the adapter both branch on it.
    exercise = intent.getParcelableExtra("exercise")
    initView()
    initData()

    bannerView = exercise_custom_banner
    requestBanner()

    StatService.trackCustomKVEvent(this, "exercise_builder", null);
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    val inflater = menuInflater
    inflater.inflate(R.menu.moment_actions, menu)
    return super.onCreateOptionsMenu(menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when(item.itemId) {
      R.id.camera_btn -> {
        selectPhoto()
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  private fun initView() {
    val commonNavigator = CommonNavigator(this)
    commonNavigator.isAdjustMode = true
    commonNavigator.adapter = object : CommonNavigatorAdapter() {
      override fun getCount(): Int {
        // Two tabs when building from scratch; one fixed tab when an exercise was passed in.
        return if (exercise == null) 2 else 1
      }

      override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
        val titleView = UIUtil.commonPagerTitleView(context)
        if (exercise == null) {
          ResourceUtil.setText(titleView, titles[index])
          titleView.setOnClickListener {
            // Only the two-page mode makes titles clickable to switch pages.
            view_pager.currentItem = index
          }
        } else {
          // This expects actionType to be 1 or 2; for example, actionType 2 gives titles[1],
          // "superset".
          ResourceUtil.setText(titleView, titles[exercise!!.actionType - 1])
        }
        return titleView
      }

      override fun getIndicator(context: Context): IPagerIndicator? {
        return UIUtil.commonLinePagerIndicator(context)
      }
    }
    magic_indicator.navigator = commonNavigator
    ViewPagerHelper.bind(magic_indicator, view_pager)

    val pagerAdapter = ExerciseCustomPagerAdapter(supportFragmentManager, exercise)
    if(pagerAdapter.exercise == null) {
      pagerAdapter.setData(titles.toList())
    } else {
      // Here any actionType other than 1 is treated as superset.
      if(pagerAdapter.exercise!!.actionType == 1) {
        pagerAdapter.setData(listOf(titles[0]))
      } else {
        pagerAdapter.setData(listOf(titles[1]))
      }
    }
    view_pager.adapter = pagerAdapter

    view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {
      }

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
      }

      override fun onPageSelected(position: Int) {
        pageIdx = position
      }
    })

    // Saved to the lateinit property so selectPhoto's result callback can reach the adapter.
    this.pagerAdapter = pagerAdapter
  }

  private fun initData() {
    val task = MuscleGroupTask(this)
    task.taskCallback = object : DataAsyncTask.Callback<List<MuscleGroup>> {
      override fun onDataTaskResult(t: List<MuscleGroup>?) {
        if(t != null) {
          groups.addAll(t)
          t.forEach {
            val name = ResourceUtil.getString(this@ExerciseCustomActivity, it.name)
            if (name != null && name.isNotEmpty()) {
              groupNames.add(name)
            }
          }
        }
      }

      override fun onDataTaskCancelled() {
      }

      override fun onDataTaskStart() {
      }
    }
    // The thread pool executor runs this in parallel rather than queuing it on AsyncTask's default
    // serial executor.
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

    // Front cells come before back cells, and muscleNames keeps that order.
    muscles.addAll(MuscleCell.front())
    muscles.addAll(MuscleCell.back())
    muscles.forEach {
      val name = ResourceUtil.getString(this, it.name)
      if (name != null && name.isNotEmpty()) {
        muscleNames.add(name)
      }
    }
  }

  private fun selectPhoto() {
    PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.SINGLE)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .rotateEnabled(false)
            .enableCrop(true) // *是否裁剪
            .showCropGrid(true)
            .compress(true)
            .compressQuality(75)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
              override fun onResult(selectList: MutableList<LocalMedia>?) {
                if(selectList != null) {
                  // Single selection mode is configured, so only the first entry is used.
                  val image = selectList[0]
                  // The compressed file is preferred, then the cropped file, then the original
                  // path.
                  var filePath = image.compressPath
                  if(filePath == null) {
                    filePath = image.cutPath
                  }
                  if(filePath == null) {
                    filePath = image.path
                  }

                  currentImage = File(filePath)

                  // With an exercise, the page index comes from actionType (1 gives 0, anything
                  // else gives 1); otherwise the image goes to the selected page, e.g. pageIdx 1
                  // on the superset tab.
                  if(exercise != null) {
                    if(exercise!!.actionType == 1) {
                      pagerAdapter.updateImage(currentImage!!, 0)
                    } else {
                      pagerAdapter.updateImage(currentImage!!, 1)
                    }
                  } else {
                    pagerAdapter.updateImage(currentImage!!, pageIdx)
                  }
                }
              }

              override fun onCancel() {

              }
            })
  }
}
