/*
 * Shows a screen asking the user to accept a newer consent version. The consent URL and version
 * arrive as intent extras. initData reads them before initView wires the buttons, so every handler
 * sees them already set. Accept posts the version through postAcceptConsent, whose callbacks close
 * the screen on success, or on failure show a toast and end the session when the code is 401.
 * Decline closes without any request, and the two text views open the consent or terms page in
 * MBWebViewActivity.
 */
package com.misazo.activity.mobile.ui.auth.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.cache.DataCache
import com.misazo.activity.mobile.ui.activity.MBWebViewActivity
import com.misazo.activity.util.ViewUtil
import com.misazo.ui.base.BaseActivity
import com.misazo.ui.util.SystemUtils
import com.facebook.login.LoginManager
import timber.log.Timber

class MBConsentAcceptActivity : BaseActivity() {

    /**
     * Intent extra keys that a caller must use when starting this screen.
     */
    companion object {
        const val CONSENT_URL_ARG = "kNewConsentUrl"
        const val ACCEPT_VERSION_ARG = "kAcceptVersion"
    }

    private lateinit var mDeclineButton: Button

    private lateinit var mAcceptButton: Button

    private lateinit var mOpenConsentPolicyButton: TextView

    private lateinit var mTermPolicyButton: TextView

    private var mNewConsentUrl: String? = null

    private var mAcceptVersion: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_consent_accept)

        initData()
        initView()

    }

    private fun initData() {
        mNewConsentUrl = intent.getStringExtra(CONSENT_URL_ARG)
        // A missing version extra gives 0 here, not null.
        mAcceptVersion = intent.getIntExtra(ACCEPT_VERSION_ARG, 0)
        Timber.d("new consent url : $mNewConsentUrl")
    }

    private fun initView() {
        mDeclineButton = findViewById(R.id.mb_consent_accept_decline_button)
        mDeclineButton.setOnClickListener {
            finish()
        }

        mAcceptButton = findViewById(R.id.mb_consent_accept_accept_button)
        mAcceptButton.setOnClickListener {
            sendAcceptConsent()
        }

        mOpenConsentPolicyButton = findViewById(R.id.mb_consent_accept_newer_red_button)
        mOpenConsentPolicyButton.setOnClickListener {
            openConsentPolicy()
        }

        mTermPolicyButton = findViewById(R.id.mb_consent_accept_term_text_view)
        mTermPolicyButton.setOnClickListener {
            openTermConditionPolicy()
        }

        // Clearing the transformation method shows the button labels exactly as written in the
        // resources, without the default caps styling.
        mDeclineButton.transformationMethod = null
        mAcceptButton.transformationMethod = null

        // The terms-and-conditions part is shown white and bold
        val builder = SpannableStringBuilder()
                .append(getString(R.string.i_hereby_agree_and_accept))
                .append(" ")
        val whiteSpan = ForegroundColorSpan(Color.rgb(255,255,255))
        // Both spans start at the same offset, after the prefix and its trailing space. For
        // example, with an 8-character prefix plus space and a 5-character terms string, both
        // spans cover offsets 9 to 14. So only the terms text is white and bold.
        val whiteStart = builder.length
        val boldSpan = StyleSpan(Typeface.BOLD)
        val boldStart = builder.length
        builder.append(getString(R.string.terms_and_condition))
        // SPAN_INCLUSIVE_EXCLUSIVE keeps the later " " and service text outside both spans,
        // because they are appended at the span end.
        builder.setSpan(boldSpan, boldStart, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(whiteSpan, whiteStart, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.append(" ")
                .append(getString(R.string.of_monomax_service))

        mTermPolicyButton.text = builder
    }

    private fun sendAcceptConsent() {
        Timber.d("Sending accept consent")
        // Sends mAcceptVersion and routes the result to one of two callbacks: the first for
        // success, the second with an error code and message.
        MonoMaxAPI.postAcceptConsent(
                this,
                mAcceptVersion ?: 1,
                {
                    onAcceptConsentSuccess()
                },
                { code, message ->
                    onAcceptConsentFailed(code, message)
                }
        )
    }

    fun onAcceptConsentSuccess() {
        Timber.d("Accept consent success")
        finish()
    }

    /**
     * The toast appears for every failure. Only code 401 clears the app login, the Facebook login
     * and the data cache, then closes. Any other code leaves the screen open so Accept can be
     * tried again.
     */
    fun onAcceptConsentFailed(code: Int, message: String) {
        Timber.d("accept consent failed, code : $code, message : $message")
        Toast.makeText(this, R.string.general_load_failed, Toast.LENGTH_SHORT).show()
        // Unauthorized: clear the session and leave
        if (code == 401) {
            Config.getInstance(this).logOut()
            // The Facebook logout is wrapped so that an exception there still lets the cache
            // clearing and finish run.
            try {
                LoginManager.getInstance().logOut()
            } catch ( e : Exception) {
                Timber.d("exception while trying to logout")
            }
            DataCache.clearAll()
            finish()
        }
    }

    private fun openConsentPolicy() {
        val intent = Intent(this, MBWebViewActivity::class.java).apply {
            // mNewConsentUrl is passed as it is, so it is null if the caller gave no URL extra.
            putExtra(MBWebViewActivity.kUrl, mNewConsentUrl)
        }
        startActivity(intent)
        SystemUtils.overrideTransition(this, R.anim.slide_in_enter, R.anim.scale_down)
    }

    private fun openTermConditionPolicy() {
        val policyUrl = "https://www.service.example/termofuse?apps=y"
        val intent = Intent(this, MBWebViewActivity::class.java).apply {
            putExtra(MBWebViewActivity.kUrl, policyUrl)
        }
        startActivity(intent)
        SystemUtils.overrideTransition(this, R.anim.slide_in_enter, R.anim.scale_down)

    }

    /**
     * Full screen is applied again each time the window regains focus, such as after returning
     * from the web view.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            ViewUtil.setFullScreenForActivity(this)
        }
    }
}
