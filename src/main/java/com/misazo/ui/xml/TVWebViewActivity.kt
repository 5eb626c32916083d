/*
 * Opens a single web page in a full-window WebView. Callers use startTVWebViewActivity, which puts
 * the URL in an intent extra. onCreate lays the window out edge to edge, pads the root view by the
 * system bar insets, then loads that URL with the device language as the Accept-Language header.
 */
package com.misazo.ui.xml

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.misazo.data.config.util.AppLanguage
import com.misazo.ui.R
import com.misazo.ui.base.BaseFragmentActivity

class TVWebViewActivity : BaseFragmentActivity() {

	companion object {

		private const val URL_ARG = "URL_ARG"

		fun startTVWebViewActivity(context: Context, url: String) {
			val intent = Intent(context, TVWebViewActivity::class.java)
			intent.putExtra(URL_ARG, url)
			context.startActivity(intent)
		}
	}

	/**
	 * Looked up on first use, which must come after setContentView.
	 */
	private val mWebView: WebView by lazy { findViewById(R.id.tv_web_view) }


	override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)
		enableEdgeToEdge()
		setContentView(R.layout.activity_tv_web_view)
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
			val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
			insets
		}

		// A missing extra loads an empty URL.
		val url = intent?.getStringExtra(URL_ARG) ?: ""
		val additionalHeaders = mapOf("Accept-Language" to AppLanguage.deviceLanguage)
		mWebView.loadUrl(url, additionalHeaders)
	}

}
