/*
 * Shows a consent page in a web view inside a scroll view, and lets the user accept only after
 * scrolling to the end. Each resume calls MonoMaxAPI.checkConsent; on success the activity stores
 * the current version and loads the returned URL. Scroll events compare the content bottom with
 * the visible bottom, and reaching it enables and focuses accept. Accept finishes with RESULT_OK
 * and the version under kAcceptedVersion, while decline finishes with RESULT_CANCELED.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.Button
import android.widget.ScrollView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.CheckConsentResponse

import timber.log.Timber

class TVConsentAcceptSignup : AppCompatActivity(), View.OnTouchListener, ViewTreeObserver.OnScrollChangedListener {

    //views
    private lateinit var mDeclineButton : Button
    private lateinit var mAcceptButton : Button
    private lateinit var mWebView : WebView
    private lateinit var mScrollView : ScrollView

    //state
    private var mAcceptedVersion = 0

    companion object {
        const val kAcceptedVersion = "kAcceptedVersion"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_consent_accept_signup)

        initView()
        // The button starts disabled and half transparent; nothing in this class disables it again
        // once scrolling has enabled it.
        disableAcceptButton()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back to this screen fetches the consent data and reloads
        // the page.
        checkConsent()
    }

    private fun initView () {

        mAcceptButton = findViewById(R.id.tv_consent_accept_accept_button)
        mDeclineButton = findViewById(R.id.tv_consent_accept_decline_button)
        mDeclineButton.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        mWebView = findViewById(R.id.tv_consent_accept_web_view)
        // With the web view non-focusable, the focus requests in onScrollChanged go to the scroll
        // view or the accept button.
        mWebView.isFocusableInTouchMode = false
        mWebView.isFocusable = false

        mScrollView = findViewById(R.id.tv_consent_accept_scroll_view)
        mScrollView.setOnTouchListener(this)
        mScrollView.viewTreeObserver.addOnScrollChangedListener(this)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        Timber.d("on touch")
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
        return false
    }

    override fun onScrollChanged() {
        Timber.d("on scroll changed")

        // The bottom edge of the last child marks the end of the scrollable content.
        val view: View = mScrollView.getChildAt(mScrollView.childCount - 1)
        val topDetector: Int = mScrollView.scrollY
        // This is the distance left to scroll: with child bottom 3000, height 1000 and scrollY
        // 1800 it is 200, and at scrollY 2000 it is 0.
        val bottomDetector: Int =
            view.bottom - (mScrollView.height + mScrollView.scrollY)

        Timber.d("Bottom detector : $bottomDetector")

        // Zero or less means the end is visible, and this is the only path that enables accepting.
        if (bottomDetector <= 0) {
            Timber.d("Bottom reached")

            enableAcceptButton()
            mAcceptButton.requestFocus()
        }
        if (topDetector <= 0) {
            Timber.d("Top reached")
        }

        // Before the end is reached, focus goes back to the scroll view.
        if (bottomDetector > 0) {
            mScrollView.requestFocus()
        }
    }

    private fun checkConsent () {
        Timber.d("Checking consent")
        MonoMaxAPI.checkConsent(this, ::onCheckConsentSuccess, ::onCheckConsentFailed)
    }

    fun onCheckConsentSuccess (response : CheckConsentResponse?) {
        Timber.d("check consent success : $response ")
        // A null response or a missing current value records version 0.
        mAcceptedVersion = response?.current ?: 0
        loadWebView(response?.url)
    }

    fun onCheckConsentFailed (code : Int, message : String) {
        Timber.d("Check consent failed , code : $code ,message : $message")
        Toast.makeText(this, R.string.general_load_failed, Toast.LENGTH_SHORT).show()
    }

    private fun enableAcceptButton () {
        mAcceptButton.alpha = 1.0f
        mAcceptButton.isEnabled = true
        // The click handler is attached only here, so accept cannot finish the activity until the
        // bottom has been reached.
        mAcceptButton.setOnClickListener {
            Timber.d("Setting accept version : $mAcceptedVersion")
            val intent = Intent()
            intent.putExtra(kAcceptedVersion, mAcceptedVersion)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun disableAcceptButton () {
        mAcceptButton.alpha = 0.5f
        mAcceptButton.isEnabled = false
    }

    private fun loadWebView (url : String?) {
        // A missing URL shows the load-failed toast and loads nothing.
        url ?: run {
            Toast.makeText(this, R.string.general_load_failed, Toast.LENGTH_SHORT).show()
            return
        }

        mWebView.loadUrl(url)
        // Overview mode, a wide viewport and a 100 percent initial scale fit the page width into
        // the view.
        mWebView.settings.loadWithOverviewMode = true
        mWebView.settings.useWideViewPort = true
        mWebView.setInitialScale(100)
    }

}
