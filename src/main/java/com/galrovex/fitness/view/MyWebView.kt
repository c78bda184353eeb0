package com.galrovex.fitness.view

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

/** A WebView for web pages: JavaScript and DOM storage on, links open inside the view. */
@SuppressLint("SetJavaScriptEnabled")
class MyWebView(context: Context) : WebView(context) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
    }
}
