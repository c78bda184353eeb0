/*
 * Shows the history in a fragment chosen by the saved result view mode. The menu's switch item
 * flips that mode and swaps the fragment.
 */
package com.galrovex.fitness.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.galrovex.fitness.R
import com.galrovex.fitness.fragment.ResultCalendarFragment
import com.galrovex.fitness.fragment.ResultListFragment
import com.galrovex.fitness.utils.UserConfig

/**
 * The workout history: the logged days as a list (view mode 0) or on a calendar (view mode 1).
 */
class HomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle(R.string.tab_history)
        showResults()
    }

    private fun showResults() {
        // Any mode other than 1 shows the list. replace drops the previous fragment, so each
        // switch builds a fresh one.
        val fragment = if (UserConfig.getResultViewMode() == 1) ResultCalendarFragment.instance() else ResultListFragment.instance()
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home_actions, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.switch_view_mode) return super.onOptionsItemSelected(item)
        // 1 - mode turns 0 into 1 and 1 into 0. The new mode is saved before the fragment is
        // replaced.
        UserConfig.setResultViewMode(1 - UserConfig.getResultViewMode())
        showResults()
        return true
    }
}
