/*
 * Asks the user to accept a newer consent version before continuing. The consent URL and version
 * arrive as intent extras. Decline just closes the screen, and accept posts the version through
 * MonoMaxAPI.postAcceptConsent. The two text links open MBWebViewActivity. A successful post
 * closes the screen, while a failure shows a toast. A 401 failure also logs the user out of Config
 * and the LoginManager session, clears DataCache and closes. Full-screen mode is reapplied
 * whenever the window regains focus.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.cache.DataCache
import com.misazo.activity.util.ViewUtil
import com.facebook.login.LoginManager

import timber.log.Timber

class MBConsentAcceptNewer : AppCompatActivity() {

    // Input
    companion object {
        /**
         * Extra keys that callers fill with the consent page URL as a String and the consent
         * version as an Int.
         */
        const val kNewConsentUrl = "kNewConsentUrl"
        const val kAcceptVersion = "kAcceptVersion"
    }

    private var mNewConsentUrl : String? = null
    private var mAcceptVersion : Int? = null

    // Views
    private lateinit var mDeclineButton : Button
    private lateinit var mAcceptButton : Button
    private lateinit var mOpenConsentPolicyButton : TextView
    private lateinit var mTermPolicyButton : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_consent_accept_newer)

        initData()
        initView()
    }

    private fun initData() {
        mNewConsentUrl = intent.getStringExtra(kNewConsentUrl)
        // A missing version extra yields 0 rather than null.
        mAcceptVersion = intent.getIntExtra(kAcceptVersion, 0)
        Timber.d("new consent url : $mNewConsentUrl")
    }

    private fun initView() {
        // Decline button
        mDeclineButton = findViewById(R.id.mb_consent_accept_decline_button)
        mDeclineButton.setOnClickListener { finish() }

        // Accept button
        mAcceptButton = findViewById(R.id.mb_consent_accept_accept_button)
        mAcceptButton.setOnClickListener { sendAcceptConsent() }

        // Open consent button
        mOpenConsentPolicyButton = findViewById(R.id.mb_consent_accept_newer_red_button)
        mOpenConsentPolicyButton.setOnClickListener { openConsentPolicy() }

        // Term button
        mTermPolicyButton = findViewById<TextView>(R.id.mb_consent_accept_term_text_view)
        mTermPolicyButton.setOnClickListener { openTermConditionPolicy() }
        // Builds the prefix, the terms text and a suffix, coloring only the terms part white.
        val mutableSpan = SpannableStringBuilder().append(getString(R.string.i_hereby_agree_and_accept)).append(" ")
        val colorSpan = ForegroundColorSpan(Color.rgb(255, 255, 255))
        // start and endPosition are character offsets around the terms text. With an 11-character
        // prefix including the space and a 5-character terms string, the span covers offsets 11 to
        // 16.
        val start = mutableSpan.length
        mutableSpan.append(getString(R.string.terms_and_condition))
        val endPosition = mutableSpan.length
        // INCLUSIVE_EXCLUSIVE stops text appended at the span's end, such as the following space
        // and suffix, from inheriting the color.
        mutableSpan.setSpan(colorSpan, start, endPosition, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        mutableSpan.append(" ").append(getString(R.string.of_monomax_service))
        mTermPolicyButton.text = mutableSpan
    }

    private fun sendAcceptConsent() {
        Timber.d("Sending accept consent")
        MonoMaxAPI.postAcceptConsent(
            this,
            mAcceptVersion ?: 1,
            { onAcceptConsentSuccess() },
            { code, message -> onAcceptConsentFailed(code, message) }
        )
    }

    /**
     * Callback passed to the API call, so it runs once the server accepts the consent.
     */
    internal fun onAcceptConsentSuccess() {
        Timber.d("Accept consent success")
        finish()
    }

    internal fun onAcceptConsentFailed(code : Int, message : String?) {
        Timber.d("accept consent failed, code : $code, message : $message")
        Toast.makeText(this, R.string.general_load_failed, Toast.LENGTH_SHORT).show()

        // A 401 is treated as an invalid session, so local login state and cached data are wiped
        // before leaving.
        if (code == 401) {
            Config.getInstance(this@MBConsentAcceptNewer).logOut()
            // The LoginManager logout is guarded so that an exception there still lets the cache
            // clear and the screen close.
            try {
                LoginManager.getInstance().logOut()
            } catch (e: Exception) {
                Timber.d("exception while trying to logout")
            }
            DataCache.clearAll()
            finish()
        }
    }

    private fun openConsentPolicy() {
        val intent = Intent(this, MBWebViewActivity::class.java)
        intent.putExtra(MBWebViewActivity.kUrl, mNewConsentUrl)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
    }

    private fun openTermConditionPolicy() {
        val intent = Intent(this, MBWebViewActivity::class.java)
        intent.putExtra(MBWebViewActivity.kUrl, "https://www.app.example/termofuse?apps=y")
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied on every focus gain, such as returning from the web view, because the flag set
        // in onCreate alone would not cover later focus changes.
        if(hasFocus) ViewUtil.setFullScreenForActivity(this)
    }
}
