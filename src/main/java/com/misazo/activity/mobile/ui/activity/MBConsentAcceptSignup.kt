/*
 * Shows the signup consent page in a WebView inside a ScrollView and lets the user continue only
 * after scrolling to the end. Each resume asks MonoMaxAPI.checkConsent for the current consent. On
 * success the callback stores the version and loads the returned URL. A failure or a null URL
 * shows a load-failed toast. Reaching the bottom enables the accept button, which opens
 * MBAuthActivity in signup mode with the stored version. Decline just finishes the activity.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Intent
import android.os.Bundle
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
import com.misazo.activity.mobile.ui.auth.MBAuthActivity
import com.misazo.activity.mobile.ui.auth.MBAuthActivityMode
import timber.log.Timber

class MBConsentAcceptSignup : AppCompatActivity(),
        View.OnTouchListener,
        ViewTreeObserver.OnScrollChangedListener {

    private lateinit var mWebView : WebView
    private lateinit var mScrollView : ScrollView
    private lateinit var mAcceptButton: Button
    private lateinit var mDeclineButton: Button

    /**
     * Stays 0 when the response or its current field is null, and that 0 is then passed on to
     * MBAuthActivity.
     */
    private var mAcceptedVersion:Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_consent_accept_signup)
        initView()
        // Only called here, so once scrolling enables the button it stays enabled for the life of
        // this activity.
        disableAcceptButton()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from MBAuthActivity reloads the page and refreshes
        // the stored version.
        checkConsent()
    }

    private fun initView() {
        mAcceptButton = findViewById(R.id.mb_consent_accept_accept_button)
        mDeclineButton = findViewById(R.id.mb_consent_accept_decline_button)
        mDeclineButton.setOnClickListener { finish()  }

        mWebView =  findViewById(R.id.mb_consent_accept_web_view)

        mScrollView =  findViewById(R.id.mb_consent_accept_scroll_view)
        mScrollView.setOnTouchListener(this)
        mScrollView.viewTreeObserver.addOnScrollChangedListener(this)
    }

    override fun onScrollChanged() {
        // The last child is taken as the scrolled content.
        val childContent: View = mScrollView.getChildAt(mScrollView.childCount - 1)
        val top: Int = mScrollView.scrollY
        // This is the gap between the visible bottom edge and the end of the content. With a
        // content bottom of 2000, a height of 800 and scrollY 1200, it gives 0, and only an exact
        // 0 counts.
        val bottom: Int = childContent.bottom - (mScrollView.height + mScrollView.scrollY)

        // The accept button is only enabled once the user has scrolled to the end of the consent text
        if (bottom == 0) {
            Timber.d("Bottom reached")
            enableAcceptButton()
        }
        if (top <= 0) {
            Timber.d("Top reached")
        }
    }

    private fun checkConsent() {
        Timber.d("Checking consent")
        MonoMaxAPI.checkConsent(this, ::onCheckConsentSuccess, ::onCheckConsentFailed)
    }

    fun onCheckConsentSuccess(checkConsentResponse: CheckConsentResponse?) {
        Timber.d("check consent success : " + checkConsentResponse + " ")
        mAcceptedVersion = checkConsentResponse?.current ?: 0
        loadWebView(checkConsentResponse?.url)
    }

    fun onCheckConsentFailed(code: Int, message:String?) {
        Timber.d("Check consent failed , code : "+code+" ,message : "+message)
        Toast.makeText(this@MBConsentAcceptSignup, R.string.general_load_failed, Toast.LENGTH_SHORT).show()
    }

    private fun enableAcceptButton() {
        mAcceptButton.alpha = 1f
        mAcceptButton.isEnabled = true
        // Set again each time the bottom is reached, replacing the previous listener.
        mAcceptButton.setOnClickListener {
            val intent = Intent(this,MBAuthActivity::class.java)
            // The mode is sent as its ordinal Int, so the receiver must map it back by position in
            // MBAuthActivityMode.
            intent.putExtra("MBAuthActivityMode",MBAuthActivityMode.MBAuthActivityModeSignUp.ordinal)
            intent.putExtra("MBAuthActivityAcceptedVersion",mAcceptedVersion)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_enter,R.anim.scale_down)
        }
    }

    private fun disableAcceptButton() {
        mAcceptButton.alpha = 0.5f
        mAcceptButton.isEnabled = false
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning false leaves the touch unconsumed, so the ScrollView still scrolls normally.
        return false;
    }

    private fun loadWebView(url:String?) {
        if(url != null) {
            mWebView.loadUrl(url)
            // Overview mode with a wide viewport fits the page to the view width, starting at 100
            // percent scale.
            mWebView.settings.loadWithOverviewMode = true
            mWebView.settings.useWideViewPort = true
            mWebView.setInitialScale(100)
        } else {
            Toast.makeText(this@MBConsentAcceptSignup, R.string.general_load_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
