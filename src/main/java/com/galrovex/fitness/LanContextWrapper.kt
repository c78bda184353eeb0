package com.galrovex.fitness

import android.content.Context
import android.content.res.Configuration
import com.galrovex.fitness.utils.SharedPref
import java.util.Locale

/** Applies the "language" preference ("en", "zh", or "def" for the system's) to a context. */
object LanContextWrapper {
    fun wrap(context: Context): Context {
        val locale = when (SharedPref.getString(context, "language", "def")) {
            "en" -> Locale.ENGLISH
            "zh" -> Locale.SIMPLIFIED_CHINESE
            else -> return context
        }
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
