/*
 * Keeps the application context in a static field as the app starts, and sets up the Bmob backend
 * and the ad manager only in the main process. The analytics tracker is built lazily, on the first
 * read of defaultTracker.
 */
package com.galrovex.fitness

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import cn.bmob.v3.Bmob
import com.galrovex.fitness.ad.AdManager
import com.galrovex.fitness.utils.ProcessUtil
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker

class App : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context

        /** The application context with the in-app language ("language" preference) applied. */
        fun localeContext(): Context = LanContextWrapper.wrap(context)
    }

    val defaultTracker: Tracker by lazy { GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID") }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        if (ProcessUtil.isMainProcess(this)) {
            Bmob.initialize(this, "YOUR_BMOB_APP_ID")
            AdManager.init(this)
        }
    }
}
