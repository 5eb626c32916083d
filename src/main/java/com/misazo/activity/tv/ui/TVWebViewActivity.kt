/*
 * Shows a web page whose URL comes from the kUrl intent extra. The URL is read in onCreate but
 * loaded in onResume, so the page loads again each time the activity comes back to the foreground.
 * Finishing plays a fade transition.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import com.misazo.activity.R

class TVWebViewActivity : Activity() {
    companion object {
        const val kUrl = "TVWebViewActivityKUrl"
    }

    private var url: String? = null
    private lateinit var mWebView: WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_webview)

        url = intent.getStringExtra(kUrl)
        mWebView = findViewById(R.id.tv_webview_web_view)
    }

    override fun onResume() {
        super.onResume()
        mWebView.loadUrl(url!!)
    }

    override fun finish() {
        super.finish()
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
