/*
 * Common base for the app's activities. It wraps each activity's context with LanContextWrapper
 * and builds, in onCreate, a BitmapFactory.Options whose inDensity is tuned to the screen. It also
 * offers a banner-ad loader that subclasses call after assigning bannerView.
 */
package com.galrovex.fitness.activity

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.analytics.Tracker
import com.galrovex.fitness.LanContextWrapper

open class BaseActivity : AppCompatActivity() {

    /**
     * A null context is passed through unwrapped, since wrap is only called with a non-null
     * Context.
     */
    override fun attachBaseContext(newBase: Context?) {
        if (newBase != null) {
            super.attachBaseContext(LanContextWrapper.wrap(newBase))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    var bannerView: AdView? = null
    /**
     * lateinit: it can only be read after this class's onCreate has run.
     */
    lateinit var bitmapOptions: BitmapFactory.Options

    var tracker: Tracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 计算BitmapFactory.Options
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        bitmapOptions = BitmapFactory.Options()
        // inDensity is capped at DENSITY_XHIGH (320): a 480 dpi screen gets 320, while a 240 dpi
        // screen keeps 240.
        if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
            bitmapOptions.inDensity = DisplayMetrics.DENSITY_XHIGH
        } else {
            bitmapOptions.inDensity = displayMetrics.densityDpi
        }

    }

    /**
     * Does nothing while bannerView is null. Otherwise the banner keeps its layout visibility
     * until the listener makes it VISIBLE on load or GONE on failure.
     */
    protected fun requestBanner() {
        bannerView?.apply {
            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    Log.d("Ad", "onAdLoaded")
                    bannerView?.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.d("Ad", "onAdFailedToLoad errorCode:$errorCode")
                    bannerView?.visibility = View.GONE
                }
            }
            loadAd(AdRequest.Builder().build())
        }
    }

}
