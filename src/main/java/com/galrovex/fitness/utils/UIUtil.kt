/*
 * Shared UI helpers: putting an activity into full-screen mode with hidden system bars, resolving
 * the app's named color resources, and building MagicIndicator tab titles and line indicators in
 * one common style. Titles fade from light gray to the app red when selected, and the indicator
 * line is drawn in the same red.
 */
package com.galrovex.fitness.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.galrovex.fitness.R

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

object UIUtil {

    /**
     * Lays content out behind the status and navigation bars and hides both. IMMERSIVE_STICKY is
     * added only from KitKat on, so on newer versions bars revealed by a swipe hide again on their
     * own.
     */
    fun hideNavigation(activity: Activity) {
        val window = activity.window
        val uiOptions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
            else {
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN)
            }

        window.decorView.systemUiVisibility = uiOptions
    }

    /**
     * Each color helper resolves a resource color with a null theme, so the value comes from the
     * resources alone.
     */
    fun myRedColor(context: Context): Int {
        return ResourcesCompat.getColor(context.resources, R.color.colorMyRed, null)
    }

    fun myLightRedColor(context: Context): Int {
        return ResourcesCompat.getColor(context.resources, R.color.colorLightRed, null)
    }

    fun colorPurple(context: Context): Int {
        return ResourcesCompat.getColor(context.resources, R.color.colorPurple, null)
    }

    fun colorDarkYellow(context: Context): Int {
        return ResourcesCompat.getColor(context.resources, R.color.colorDarkYellow, null)
    }

    fun colorLightYellow(context: Context): Int {
        return ResourcesCompat.getColor(context.resources, R.color.colorLightYellow, null)
    }

    /** 通用样式 */
    fun commonPagerTitleView(context: Context): ColorTransitionPagerTitleView {
        // Text size is passed in pixels from sp2px(16), so it follows the user's font scale; the
        // color blends from LTGRAY to red as the tab becomes selected.
        return ColorTransitionPagerTitleView(context).apply {
            normalColor = Color.LTGRAY
            selectedColor = myRedColor(context)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.sp2px(context, 16f).toFloat())
        }
    }

    fun commonLinePagerIndicator(context: Context): IPagerIndicator {
        // MODE_NORMAL with a single color draws the indicator line in the app red.
        return LinePagerIndicator(context).apply {
            mode = LinePagerIndicator.MODE_NORMAL
            setColors(myRedColor(context))
        }
    }
}
