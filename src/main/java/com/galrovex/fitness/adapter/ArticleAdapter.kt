/*
 * Shows a list of articles, each row with an image loaded from the article's URL and its title,
 * and reports a tapped row's article to the click listener held by BaseAdapter. Rows are inflated
 * from item_article, and each holder looks up its views once.
 */
package com.galrovex.fitness.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galrovex.fitness.R
import com.galrovex.fitness.model.Article
import com.galrovex.fitness.utils.ImageUtil

class ArticleAdapter(context: Context) :
    BaseAdapter<Article, ArticleAdapter.ArticleHolder>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_article, parent, false)
        return ArticleHolder(v)
    }

    override fun onBindViewHolder(holder: ArticleHolder, position: Int) {
        // A tap hands the article at this bound position to the listener; with no listener set,
        // taps do nothing.
        holder.itemView.setOnClickListener {
            if (null != listener) {
                listener!!.onItemClick(data[position])
            }
        }
        ImageUtil.loadImageForUrl(holder.iconIV, data[position].image)
        holder.nameTV.text = data[position].title
    }

    inner class ArticleHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var iconIV: ImageView

        var nameTV: TextView

        init {
            iconIV = itemView.findViewById(R.id.article_image)!!
            nameTV = itemView.findViewById(R.id.article_title)!!
        }
    }
}
