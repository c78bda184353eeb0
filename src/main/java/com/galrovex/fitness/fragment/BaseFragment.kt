/*
 * Prepares BitmapFactory.Options for subclasses when the fragment attaches; bitmapOptions is
 * lateinit, so reading it before onAttach throws.
 */
package com.galrovex.fitness.fragment

import android.content.Context
import android.graphics.BitmapFactory
import android.util.DisplayMetrics
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {

    lateinit var bitmapOptions: BitmapFactory.Options

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val res = context.resources
        val densityDpi = res.displayMetrics.densityDpi

        bitmapOptions = BitmapFactory.Options()
        // Density is capped at xhigh (320 dpi): a 480 dpi screen gets 320, and a 240 dpi screen
        // keeps 240.
        if (densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
            bitmapOptions.inDensity = DisplayMetrics.DENSITY_XHIGH
        } else {
            bitmapOptions.inDensity = densityDpi
        }
    }
}
