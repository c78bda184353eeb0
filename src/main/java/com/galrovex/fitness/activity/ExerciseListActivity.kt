/*
 * Shows one exercise list picked from the launching intent, either a muscle group or a single
 * muscle cell. onCreate reads the extras, sets the toolbar title and chooses a fragment. The group
 * codes BodyWeight, Favorites and Custom each get their own fragment. Any other case gets an
 * ExerciseListFragment built from the group or from the muscle's image. Each path logs an
 * exercise_list analytics event with a type, places the fragment in the container and requests a
 * banner, and menu search text reaches the fragment only when it is an ExerciseListFragment.
 */
package com.galrovex.fitness.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment

import com.galrovex.fitness.R
import com.galrovex.fitness.fragment.BodyWeightFragment
import com.galrovex.fitness.fragment.CustomListFragment
import com.galrovex.fitness.fragment.ExerciseListFragment
import com.galrovex.fitness.fragment.FavoriteListFragment
import com.galrovex.fitness.model.MuscleCell
import com.galrovex.fitness.model.MuscleGroup
import com.galrovex.fitness.utils.ResourceUtil
import com.tencent.stat.StatService

import java.util.Properties

class ExerciseListActivity: BaseActivity(), SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    private var muscle: MuscleCell? = null
    private var group: MuscleGroup? = null
    /**
     * from and dateStr are not used here; they are handed to whichever fragment is created, and
     * onRestart reuses them for the Custom list.
     */
    private var from: String? = null
    private var dateStr: String? = null
    private var searchView: SearchView? = null
    private var addBtn: MenuItem? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        muscle = intent.getParcelableExtra("muscle")
        group = intent.getParcelableExtra("group")
        from = intent.getStringExtra("from")
        dateStr = intent.getStringExtra("date")
        setContentView(R.layout.activity_exercise_list)

        // When a group is present its name titles the toolbar even if a muscle was also passed;
        // otherwise the muscle name is used, and it may be null.
        if (group != null) {
            ResourceUtil.setTitle(findViewById(R.id.toolbar), group?.name, getString(R.string.app_name))
        } else {
            ResourceUtil.setTitle(findViewById(R.id.toolbar), muscle?.name, getString(R.string.app_name))
        }

        setSupportActionBar(findViewById(R.id.toolbar))

        val fragment: Fragment
        // Matches the group's code, not its display name. A null group or any other code falls
        // through to the generic list below. Each of the three branches returns early, so the code
        // after this when runs only in the generic case.
        when(group?.group) {

            "BodyWeight" -> {
                val properties = Properties()
                properties.setProperty("type", "BodyWeight")
                StatService.trackCustomKVEvent(this, "exercise_list", properties)
                fragment = BodyWeightFragment.instance(group, from, dateStr)
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
                bannerView = findViewById(R.id.exercise_list_banner)
                requestBanner()
                return
            }
            "Favorites" -> {
                val properties = Properties()
                properties.setProperty("type", "Favorites")
                StatService.trackCustomKVEvent(this, "exercise_list", properties)
                fragment = FavoriteListFragment.instance(from, dateStr)
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
                bannerView = findViewById(R.id.exercise_list_banner)
                requestBanner()
                return
            }
            "Custom" -> {
                val properties = Properties()
                properties.setProperty("type", "Custom")
                StatService.trackCustomKVEvent(this, "exercise_list", properties)
                fragment = CustomListFragment.instance(from, dateStr)
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
                bannerView = findViewById(R.id.exercise_list_banner)
                requestBanner()
                return
            }
        }

        // Inside the generic case a muscle takes priority over a group: with both present, the
        // list is built from the muscle's image. Without a muscle the group is used, and a group
        // with no name is logged with an empty type.
        if (muscle == null) {
            val properties = Properties()
            properties.setProperty("type", group?.name ?: "")
            StatService.trackCustomKVEvent(this, "exercise_list", properties)
            fragment = ExerciseListFragment.instance(group, from, dateStr)
        } else {
            val properties = Properties()
            properties.setProperty("type", muscle?.name)
            StatService.trackCustomKVEvent(this, "exercise_list", properties)
            fragment = ExerciseListFragment.instance(muscle!!.image, from, dateStr)
        }

        // commitAllowingStateLoss lets the replace go through even after the state has been saved,
        // but then the change can be lost if the activity is restored.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss()
        bannerView = findViewById(R.id.exercise_list_banner)
        requestBanner()
    }

    /**
     * When the user comes back, for example from ExerciseCustomActivity opened by the add button,
     * a fresh CustomListFragment is swapped in only for the Custom group. Other lists keep their
     * existing fragment.
     */
    override fun onRestart() {
        super.onRestart()

        if ("Custom" == group?.group) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, CustomListFragment.instance(from, dateStr)).commitAllowingStateLoss()
        }
    }

    /**
     * Favorites and Custom hide search and show the add item; every other list hides add and wires
     * the search action view to this activity. addBtn is stored so onOptionsItemSelected can
     * compare the tapped item against it.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.exercise_list_actions, menu)
        addBtn = menu?.findItem(R.id.exercise_list_menu_add)
        val item = menu?.findItem(R.id.menu_search)

        if ("Favorites" == group?.group || "Custom" == group?.group) {
            item?.isVisible = false
            addBtn?.isVisible = true
        } else {
            addBtn?.isVisible = false
            searchView = item?.actionView as SearchView?
            searchView?.apply {
                setOnCloseListener(this@ExerciseListActivity)
                setOnQueryTextListener(this@ExerciseListActivity)
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only the add item is handled here, and it opens ExerciseCustomActivity with no extras; any
     * other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item == addBtn) {
            startActivity(Intent(this, ExerciseCustomActivity::class.java))
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Closing the search sends a null keyword to clear the filter. Returning false keeps the
     * SearchView's default close handling.
     */
    override fun onClose(): Boolean {
        onSearch(null)
        return false
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        onSearch(query)
        return false
    }

    /**
     * Each text change filters as well as submit does, so results follow the typing. Returning
     * false leaves the SearchView's default handling in place.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        onSearch(newText)
        return false
    }

    /**
     * Looks up whichever fragment currently fills the container; no keyword reaches the
     * BodyWeight, Favorites or Custom fragments.
     */
    private fun onSearch(keyword: String?) {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment != null && fragment is ExerciseListFragment) {
            fragment.onSearch(keyword)
        }
    }
}
