/*
 * Lets the user choose English or Chinese, highlighting the current choice stored under the
 * "language" key in SharedPref; a tap saves the new value and restarts the app at NewHomeActivity.
 */
package com.galrovex.fitness.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.galrovex.fitness.R
import com.galrovex.fitness.utils.SharedPref
import com.galrovex.fitness.utils.UIUtil

class LanguageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        // The default "def" matches neither case, so nothing is highlighted until a language has
        // been chosen.
        when (SharedPref.getString(this, "language", "def")) {
            "en" -> findViewById<TextView>(R.id.lan_en).setTextColor(UIUtil.myRedColor(this))
            "zh" -> findViewById<TextView>(R.id.lan_zh).setTextColor(UIUtil.myRedColor(this))
        }

        findViewById<TextView>(R.id.lan_en).setOnClickListener {
            SharedPref.setString(this, "language", "en")
            languageChange()
        }
        findViewById<TextView>(R.id.lan_zh).setOnClickListener {
            SharedPref.setString(this, "language", "zh")
            languageChange()
        }
    }

    /**
     * CLEAR_TASK together with NEW_TASK removes every activity in the task, so no screen created
     * under the old setting stays on the back stack.
     */
    private fun languageChange () {
        val intent = Intent(this, NewHomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        this.startActivity(intent)
        overridePendingTransition(R.anim.in_alpha, R.anim.out_alpha)
        finish()
    }

}
