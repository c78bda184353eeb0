/*
 * Loads the "url" extra in a MyWebView added to a container at runtime, and drives a progress bar
 * from the page's load progress. When an "article" extra is present, an options menu with a
 * favourite item appears. Each icon refresh and each toggle runs an ArticleFavTask on the
 * thread-pool executor, and a positive result is read as favourited or saved. After a toggle the
 * icon is refreshed by a fresh query rather than from the toggle's own result.
 */
package com.galrovex.fitness.activity

import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import com.galrovex.fitness.R
import com.galrovex.fitness.model.Article
import com.galrovex.fitness.task.ArticleFavTask
import com.galrovex.fitness.task.DataAsyncTask
import com.galrovex.fitness.view.MyWebView

class WebViewActivity : BaseActivity() {
    private lateinit var webView: MyWebView
    /**
     * Null when no "article" extra was passed; then no menu is inflated and no favourite task
     * runs.
     */
    private var article: Article? = null
    /**
     * Set only when the menu is inflated; updateFav uses a safe call, so a result that arrives
     * without the item changes nothing.
     */
    private var favItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        setSupportActionBar(findViewById(R.id.toolbar))

        val url = intent.getStringExtra("url")
        article = intent.getParcelableExtra("article")

        // Created in code rather than from the layout, which is why onDestroy removes it from the
        // container itself.
        webView = MyWebView(this)
        this.webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                findViewById<ProgressBar>(R.id.progress_bar).progress = newProgress
                // Once hidden at 100, the bar is not made visible again by this class.
                if (newProgress == 100) {
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                }
            }
        })

        val layout = findViewById<FrameLayout>(R.id.view_container)
        layout.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        this.webView.loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching before destroy follows the WebView rule that destroy be called on a view that
        // is no longer attached.
        findViewById<FrameLayout>(R.id.view_container).removeView(webView)
        webView.destroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (article != null) {
            menuInflater.inflate(R.menu.article_detail_actions, menu)
            favItem = menu?.findItem(R.id.article_fav)
            updateFav()
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.article_fav -> {
                // article is non-null here because the menu holding this item is inflated only
                // when article was set.
                val asyncTask = ArticleFavTask(this, article!!)
                asyncTask.setTaskCallback(object: DataAsyncTask.Callback<Int> {
                    override fun onDataTaskStart() {}

                    override fun onDataTaskResult(result: Int?) {
                        if (result != null) {
                            // A zero or negative result shows no toast but still refreshes the
                            // icon; a null result does neither.
                            if (result > 0) {
                                Toast.makeText(this@WebViewActivity, R.string.save_successfully, Toast.LENGTH_SHORT).show()
                            }
                            updateFav()
                        }
                    }

                    override fun onDataTaskCancelled() {}

                })
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // queueing behind them on the default serial executor.
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ArticleFavTask.INSERT_OR_DELETE)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun updateFav() {
        if (article != null) {
            val asyncTask = ArticleFavTask(this, article!!)
            asyncTask.setTaskCallback(object: DataAsyncTask.Callback<Int> {
                override fun onDataTaskStart() {}

                // A null result leaves the icon as it was; a positive one shows the favourited
                // icon, zero or negative the plain one.
                override fun onDataTaskResult(result: Int?) {
                    if (result != null) {
                        if (result > 0) {
                            favItem?.setIcon(R.drawable.icon_faved)
                        } else {
                            favItem?.setIcon(R.drawable.icon_fav)
                        }
                    }
                }

                override fun onDataTaskCancelled() {}

            })
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ArticleFavTask.QUERY)
        }
    }
}
