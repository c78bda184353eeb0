/*
 * Shows body measurements as a tabbed pager with one page per body part, and lets the user add a
 * new value through a dialog. onCreate fills the shared bodyParts map before building the view,
 * because the tab titles, the tab count and the pager pages all read its keys in insertion order.
 * The toolbar add action finds the current page's key by position, prefills a reused dialog from
 * that page's fragment, and opens it. The dialog then calls onConfirm, which parses the date and
 * hands the record to the fragment of the current page. A counter in the companion object decides
 * when the shared map is cleared.
 */
package com.galrovex.fitness.activity

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.BodyStatPagerAdapter
import com.galrovex.fitness.fragment.BodyStatFragment
import com.galrovex.fitness.utils.UIUtil
import com.galrovex.fitness.view.BodyStatDialog
import com.tencent.stat.StatService
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_body_stat.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class BodyStatActivity : BaseActivity(), BodyStatDialog.OnConfirmListener {

    /**
     * Page to open first, taken from the "index" intent extra; 0 selects the first tab, which is
     * weight.
     */
    private var currentIndex = 0
    /**
     * Created on the first add action and kept afterwards, so the confirm listener is set only
     * once.
     */
    private var dialog: BodyStatDialog? = null
    private var pagerAdapter: BodyStatPagerAdapter? = null

    companion object {
        /**
         * This map is shared by all instances. initData fills it and the last instance's onDestroy
         * empties it. Its insertion order sets the tab order and the page indexes.
         */
        @JvmField
        val bodyParts: LinkedHashMap<String, String> = linkedMapOf()
        /**
         * Number of live instances, counted up in onCreate and down in onDestroy.
         */
        private var instances = 0

        fun getBodyPartLabel(bodyPart: String?) = bodyParts[bodyPart]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_body_stat)

        setSupportActionBar(toolbar)

        currentIndex = intent.getIntExtra("index", 0)

        // The counter goes up before initData runs. A second instance calls put on keys that
        // already exist, which only replaces their labels, so no duplicate tabs appear.
        instances++
        initData()
        initView()

        bannerView = body_stat_banner
        requestBanner()

        StatService.trackCustomKVEvent(this, "body_main", null)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Once no instance is left, getBodyPartLabel returns null until another one runs initData.
        if (--instances == 0) bodyParts.clear()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.body_stat_actions, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.body_stat_add -> {
                if(dialog == null) {
                    BodyStatDialog(this).apply {
                        setOnConfirmListener(this@BodyStatActivity)
                    }.also {
                        dialog = it
                    }
                }

                // A pager position equals a position in the map's key order; for example, page 2
                // gives "bmi".
                val bp = bodyParts.keys.elementAt(view_pager.currentItem)
                val bpl = bodyParts[bp]

                dialog?.let {
                    val f = pagerAdapter?.let { adapter ->
                        adapter.getItem(view_pager.currentItem)
                    }

                    // Prefill with the latest logged value of this body part
                    if(f != null && f is BodyStatFragment) {
                        val logs = f.logs
                        if(logs != null && logs.size > 0) {
                            // The first entry in logs is used as the latest one, and findValue
                            // picks the field for this key.
                            it.setValue(logs.first().findValue(bp))
                        } else {
                            // Clears any value left over from another body part when this page has
                            // no logs.
                            it.setValue("")
                        }
                    }
                    it.setBodyPart(bp, bpl)
                    it.show()
                }

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Keys identify the body parts, and the values are the localized labels shown as tab titles
     * and in the dialog.
     */
    private fun initData() {
        bodyParts.apply {
            put("weight", getString(R.string.body_weight))
            put("fat", getString(R.string.fat))
            put("bmi", getString(R.string.bmi))
            put("chest", getString(R.string.chest))
            put("waist", getString(R.string.waist))
            put("hips", getString(R.string.hips))
            put("biceps_left", getString(R.string.biceps_left))
            put("biceps_right", getString(R.string.biceps_right))
            put("thighs_left", getString(R.string.thighs_left))
            put("thighs_right", getString(R.string.thighs_right))
            put("calves_left", getString(R.string.calves_left))
            put("calves_right", getString(R.string.calves_right))
            put("height", getString(R.string.height))
        }
    }

    private fun initView() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = bodyParts.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = UIUtil.commonPagerTitleView(context)
                // Looks up the label through the key at the same index, so each tab matches its
                // page.
                commonPagerTitleView.text = bodyParts[bodyParts.keys.elementAt(index)]

                commonPagerTitleView.setOnClickListener {
                    // Tapping a title moves the pager. ViewPagerHelper.bind keeps the indicator in
                    // step with swipes.
                    view_pager.currentItem = index
                }

                return commonPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator = UIUtil.commonLinePagerIndicator(context)
        }
        magic_indicator.navigator = commonNavigator
        ViewPagerHelper.bind(magic_indicator, view_pager)

        pagerAdapter = BodyStatPagerAdapter(supportFragmentManager).apply {
            // Pages receive the keys in the same order as the titles.
            setData(bodyParts.keys.toMutableList())
        }

        view_pager.adapter = pagerAdapter

        // Runs after the adapter is attached, so the requested page exists when it is selected.
        view_pager.setCurrentItem(currentIndex, true)
    }

    override fun onConfirm(value: String, date: String) {
        // Parses the dialog's date string with this pattern into milliseconds since the epoch.
        val time = SimpleDateFormat("yyyy-M-dd HH:m:s").parse(date).time

        val f = pagerAdapter?.let {
            it.getItem(view_pager.currentItem)
        }

        (f as BodyStatFragment).addRecord(value, time.toString())
        StatService.trackCustomKVEvent(this, "body_add", null)
    }
}
