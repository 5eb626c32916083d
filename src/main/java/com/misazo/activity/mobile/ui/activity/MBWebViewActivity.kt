/*
 * Shows a web page in a WebView under a toolbar with an up button. Callers start it through
 * openWebView, which puts the URL into the intent under kUrl; onCreate reads it and onResume loads
 * it. Up navigation is routed to back navigation, which closes the screen with a custom
 * transition.
 */
package com.misazo.activity.mobile.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.res.AssetManager
import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.misazo.activity.R

class MBWebViewActivity : AppCompatActivity(){

    private lateinit var mWebView : WebView
    private var mUrl : String? = null
    private lateinit var mToolbar : Toolbar

    companion object {
        val kUrl = "kUrl"

        /**
         * Starts this screen from the given activity with the URL stored as an extra.
         */
        fun openWebView(activity: Activity, url: String) = activity.startActivity(Intent(activity, MBWebViewActivity::class.java).putExtra(kUrl, url))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_web_view)
        mWebView = findViewById(R.id.mb_web_view)
        mUrl = intent.getStringExtra(kUrl)
        mToolbar = findViewById(R.id.mb_web_view_toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Returns the assets of this activity's own resources.
     */
    override fun getAssets(): AssetManager {
        return resources.assets
    }

    override fun onSupportNavigateUp(): Boolean {
        // Routes the toolbar's up button through the same back handling, including its transition.
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling, so the closing transition uses these animations.
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit);
    }

    override fun onResume() {
        super.onResume()
        // Reloads the page on every resume; this requires the kUrl extra, otherwise the non-null
        // assertion throws.
        mWebView.loadUrl(mUrl!!)
    }
}
