/*
 * Shows a list of articles that reloads every time the screen comes back to the foreground, with a
 * loading dialog shown while it loads. onCreate builds the RecyclerView and adapter once. onResume
 * then starts an ArticleFavListTask each time and hands its result to that adapter. Tapping a row
 * opens WebViewActivity with the article and its url.
 */
package com.galrovex.fitness.activity

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galrovex.fitness.R
import com.galrovex.fitness.adapter.ArticleAdapter
import com.galrovex.fitness.adapter.BaseAdapter
import com.galrovex.fitness.model.Article
import com.galrovex.fitness.task.ArticleFavListTask
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.view.LoadingDialog

class ArticleFavActivity : BaseActivity() {

    /**
     * Kept as a field so the task callback started in onResume can give its list to the adapter
     * built in onCreate.
     */
    private var adapter: ArticleAdapter? = null

    private var indicator: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_articles_fav)
        setSupportActionBar(findViewById(R.id.toolbar))
        bannerView = findViewById(R.id.article_fav_banner)
        requestBanner()

        indicator = LoadingDialog(this)
        findViewById<RecyclerView>(R.id.article_recyclerView).run {
            layoutManager = LinearLayoutManager(this@ArticleFavActivity)
            addItemDecoration(DividerItemDecoration(this@ArticleFavActivity, DividerItemDecoration.VERTICAL))
        }

        val localAdapter = ArticleAdapter(this)
        findViewById<RecyclerView>(R.id.article_recyclerView).adapter = localAdapter
        localAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener<Article> {
            override fun onItemClick(m: Article) {
                val intent = Intent(this@ArticleFavActivity, WebViewActivity::class.java)
                intent.putExtra("url", m.url)
                // Sends the whole Article as well as its url, so the next screen gets more than
                // the link.
                intent.putExtra("article", m)
                startActivity(intent)
            }
        })
        adapter = localAdapter
    }

    override fun onResume() {
        super.onResume()
        // The dialog is only dismissed in onDataTaskResult, so it stays up until the task returns
        // a result.
        indicator!!.show()
        val task = ArticleFavListTask(this)
        task.setTaskCallback(object : DataAsyncTask.Callback<ArrayList<Article>> {
            override fun onDataTaskStart() {
            }

            override fun onDataTaskResult(t: ArrayList<Article>?) {
                indicator!!.dismiss()
                if (t != null) {
                    // A null result leaves the adapter's current list as it was.
                    adapter?.setData(t)
                }
            }

            override fun onDataTaskCancelled() {
            }
        })
        // Runs on the shared thread pool, so this load is not queued behind other AsyncTasks on
        // the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
