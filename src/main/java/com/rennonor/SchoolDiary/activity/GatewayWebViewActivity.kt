package com.rennonor.SchoolDiary.activity

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** Opens a payment gateway's page, given as the extra "Url", for the fees in the extras. */
open class GatewayWebViewActivity : AppCompatActivity() {
    /** The extra that holds the page's address. */
    protected open val urlExtra = "Url"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        intent.getStringExtra(urlExtra)?.let { webView.loadUrl(it) }
    }
}
