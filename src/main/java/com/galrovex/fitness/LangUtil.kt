package com.galrovex.fitness

import com.galrovex.fitness.utils.SharedPref
import java.util.Locale

object LangUtil {
    /** Chinese when chosen in the app, or, with no choice made, when the system language is Chinese. */
    val isChineseEnv: Boolean
        get() = when (SharedPref.getString(App.context, "language", "def")) {
            "zh" -> true
            "en" -> false
            else -> Locale.getDefault().language == "zh"
        }
}
