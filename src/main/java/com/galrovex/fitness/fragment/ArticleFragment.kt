/*
 * Shows the articles of one category as a vertical list with dividers, loaded from
 * ArticlesActivity.getArticles for the id passed in the "cate_id" argument. Tapping an article
 * opens WebViewActivity with the article's url and the article itself as extras.
 */
package com.galrovex.fitness.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrovex.fitness.R
import com.galrovex.fitness.activity.ArticlesActivity
import com.galrovex.fitness.activity.WebViewActivity
import com.galrovex.fitness.adapter.ArticleAdapter
import com.galrovex.fitness.adapter.BaseAdapter
import com.galrovex.fitness.model.Article

class ArticleFragment : BaseFragment() {

    /**
     * Assigned only at the end of onViewCreated, so it stays null until the view has been built.
     */
    private var adapter: ArticleAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_article, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.article_list)
        recyclerView.layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.article_list).addItemDecoration(
                DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL)
        )
        val adapter = ArticleAdapter(activity!!)
        requireView().findViewById<RecyclerView>(R.id.article_list).adapter = adapter
        // The id is null when the fragment was made without arguments, that is, not through
        // instance.
        adapter.setData(ArticlesActivity.getArticles(arguments?.getString("cate_id")))
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<Article> {
            override fun onItemClick(m: Article) {
                val intent = Intent(activity!!, WebViewActivity::class.java)
                intent.putExtra("url", m.url)
                // putExtra accepts the whole Article only because it is Parcelable or
                // Serializable.
                intent.putExtra("article", m)
                startActivity(intent)
            }
        })
        this.adapter = adapter
    }

    companion object {
        /**
         * The id is stored in the arguments Bundle rather than in a field, so the framework
         * restores it when it recreates the fragment.
         */
        fun instance(cateId: String): ArticleFragment {
            val fragment = ArticleFragment()
            val bundle = Bundle()
            bundle.putString("cate_id", cateId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
