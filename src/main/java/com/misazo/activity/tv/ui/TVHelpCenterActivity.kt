/*
 * Shows the help center page in a WebView that fills the screen.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/** The help center's page, shown full screen. */
class TVHelpCenterActivity : Activity() {
    companion object {
        const val HELP_CENTER_URL = "https://www.streaming.example/help?apps=y"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply {
            // A plain WebViewClient keeps the links the viewer follows inside this view instead of
            // handing them to a browser.
            webViewClient = WebViewClient()
            loadUrl(HELP_CENTER_URL)
        })
    }
}
