/*
 * Builds a tabbed article browser from two chained Bmob table queries. The first query loads the
 * visible categories in cateWeight order. Only after it finishes does the second load the articles
 * and group them under those categories. The results live in companion-object maps that pager
 * fragments read through getArticles, and onDestroy empties them. Once both queries have run, the
 * category ids go to the pager adapter and the tab strip is refreshed, so tab i and page i come
 * from the same map position.
 */
package com.galrovex.fitness.activity

import android.content.Context
import android.os.Bundle
import android.view.View

import cn.bmob.v3.BmobQuery
import cn.bmob.v3.exception.BmobException
import cn.bmob.v3.listener.QueryListener

import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.ArticlePagerAdapter
import com.galrovex.fitness.model.Article
import com.galrovex.fitness.model.ArticleTimeSortComparator
import com.galrovex.fitness.utils.UIUtil

import java.util.Collections

import kotlinx.android.synthetic.main.activity_articles.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

import org.json.JSONArray

class ArticlesActivity : BaseActivity() {

    companion object {

        /**
         * Insertion order follows cateWeight, and the tab titles and pager pages both come from
         * this order.
         */
        internal val cates = LinkedHashMap<String, String>()
        /**
         * Holds one list per visible category, created in queryCates; articles whose cateId has no
         * entry here are never stored.
         */
        private val articles = LinkedHashMap<String, ArrayList<Article>>()

        /**
         * Returns null when cateId is null or unknown, or when onDestroy has already cleared the
         * maps.
         */
        fun getArticles(cateId: String?): List<Article>? {
            return articles[cateId]
        }
    }

    private var navigator: CommonNavigator? = null
    private var pagerAdapter: ArticlePagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_articles)
        setSupportActionBar(findViewById(R.id.toolbar))

        initView()
        queryCates()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The maps belong to the companion object and outlive this instance, so they are emptied
        // to keep a later visit from starting with old categories and lists.
        cates.clear()
        articles.clear()
    }

    private fun initView() {

        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // Reads cates live, so the strip shows no tabs until notifyDataSetChanged runs after
            // both queries.
            override fun getCount(): Int {
                return cates.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {

                val commonPagerTitleView = UIUtil.commonPagerTitleView(context)
                // elementAt walks the map's values in insertion order, so index 2 gives the third
                // category's title.
                commonPagerTitleView.text = cates.values.elementAt(index)
                commonPagerTitleView.setOnClickListener { view_pager.currentItem = index }

                return commonPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return UIUtil.commonLinePagerIndicator(context)
            }
        }
        magic_indicator.navigator = commonNavigator
        // Links the tab strip to the ViewPager so a swipe moves the indicator and the selected tab
        // follows the page.
        ViewPagerHelper.bind(magic_indicator, view_pager)

        navigator = commonNavigator

        pagerAdapter = ArticlePagerAdapter(supportFragmentManager)
        view_pager.adapter = pagerAdapter
    }

    private fun queryCates() {
        article_ProgressBar.visibility = View.VISIBLE
        val query = BmobQuery<JSONArray>("PaperCategory")
        query.order("cateWeight")
        query.setLimit(500) // the most Bmob returns at once; without it only 10 rows come
        query.findObjectsByTable(object : QueryListener<JSONArray>() {
            // If ary is null, no categories are added, but the article query below still runs.
            override fun done(ary: JSONArray?, e: BmobException?) {
                ary?.let {
                    for (i in 0 until it.length()) {
                        val obj = it.optJSONObject(i) ?: continue
                        val cateId = obj.optString("cateId")
                        val cateTitle = obj.optString("cateTitle")
                        val isHidden = obj.optBoolean("isHidden", false)
                        // A row with an empty cateId or title is skipped, and so is a row with
                        // isHidden true. Its articles are later dropped too, because it has no
                        // entry in cates.
                        if (!cateId.isNullOrEmpty() && !cateTitle.isNullOrEmpty() && !isHidden) {
                            cates[cateId] = cateTitle
                            articles[cateId] = ArrayList()
                        }
                    }
                }
                // Called from inside this callback, so all categories are in place before articles
                // are matched to them.
                queryArticles()
            }
        })
    }

    private fun queryArticles() {
        val query = BmobQuery<JSONArray>("Papers") //分类下的文章
        query.setLimit(500)
        query.findObjectsByTable(object : QueryListener<JSONArray>() {
            override fun done(ary: JSONArray?, e: BmobException?) {
                // Hidden as soon as the second query returns, whether or not it brought back any
                // rows.
                article_ProgressBar.visibility = View.GONE
                ary?.let {
                    for (i in 0 until it.length()) {
                        val obj = it.optJSONObject(i) ?: continue
                        val cateId = obj.optString("cateId")
                        val image = obj.optString("image")
                        val objectId = obj.optString("objectId")
                        val title = obj.optString("title")
                        val url = obj.optString("url")
                        val time = obj.optString("time")
                        val cateTitle = cates[cateId]
                        // A null cateTitle means the category is hidden or unknown, so the article
                        // is skipped; objectId is the only field not checked for emptiness.
                        if (!cateId.isNullOrEmpty() && !cateTitle.isNullOrEmpty() && !image.isNullOrEmpty() && !title.isNullOrEmpty() && !url.isNullOrEmpty() && !time.isNullOrEmpty()) {
                            articles[cateId]?.add(Article(cateId, cateTitle, objectId, title, time, image, url))
                        }
                    }
                    // Each category's list is sorted once, after every article has been added.
                    for (entry in articles.entries) {
                        Collections.sort<Article>(entry.value, ArticleTimeSortComparator())
                    }
                }
                pagerAdapter?.setData(cates.keys.toMutableList())
                navigator?.let {
                    // With 4 categories adjust mode is on and the titles share the strip's width;
                    // with 5 or more it is off, so the strip can scroll.
                    it.isAdjustMode = cates.size < 5
                    it.notifyDataSetChanged()
                }
            }
        })
    }

}
