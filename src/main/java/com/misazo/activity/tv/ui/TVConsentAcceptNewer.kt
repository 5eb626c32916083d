/*
 * Shows a prompt to accept a newer consent version, reading the consent address and version number
 * from the launching intent. Accept posts that version through MonoMaxAPI. Success moves to the
 * main tabs in a fresh task. Failure shows a toast, and only on a 401 it also signs the user out
 * and clears cached data before moving on. Decline restarts the splash screen in a fresh task, and
 * two text links open pages in TVWebViewActivity.
 */
package com.misazo.activity.tv.ui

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
import com.misazo.activity.tv.sidemenu.TVMainTabsActivity
import com.facebook.login.LoginManager
import timber.log.Timber

class TVConsentAcceptNewer: AppCompatActivity() {

    companion object {
        /**
         * Intent extra key for the address of the consent document that the red button opens.
         */
        const val kNewConsentUrl = "kNewConsentUrl"

        /**
         * Intent extra key for the consent version sent when the user accepts.
         */
        const val kAcceptVersion = "kAcceptVersion"
    }

    // UI
    private lateinit var mOpenConsentPolicyButton : TextView

    private lateinit var mAcceptButton : Button

    private lateinit var mDeclineButton : Button

    private lateinit var mTermPolicyButton : TextView

    // Data
    private var mNewConsentUrl: String? = null

    /**
     * Set in initData, and getIntExtra gives 0 when the extra is absent.
     */
    private var mAcceptVersion: Int? = null

    /**
     * Lets onResume move focus to Accept only the first time, so coming back from a web page keeps
     * the user's current focus.
     */
    private var isFocusOnce = false

    // Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_consent_accept_newer)
        initData()
        initView()
    }

    private fun initData() {
        mNewConsentUrl = intent.getStringExtra(kNewConsentUrl)
        mAcceptVersion = intent.getIntExtra(kAcceptVersion, 0)
        Timber.d("new consent url : $mNewConsentUrl")

    }

    override fun onResume() {
        super.onResume()
        if (!isFocusOnce){
            mAcceptButton.requestFocus()
            isFocusOnce = true
        }
    }

    private fun initView() {
        mDeclineButton = findViewById(R.id.tv_consent_accept_decline_button)
        // Declining starts the splash screen again and clears this task, so Back cannot return
        // here.
        mDeclineButton.setOnClickListener { startSplashActivity() }

        mAcceptButton = findViewById(R.id.tv_consent_accept_accept_button)
        mAcceptButton.setOnClickListener {
            sendAcceptConsent()
        }

        mOpenConsentPolicyButton = findViewById(R.id.tv_consent_accept_newer_red_button)
        mOpenConsentPolicyButton.setOnClickListener { openConsentPolicy() }

        mTermPolicyButton = findViewById(R.id.tv_consent_accept_term_text_view)
        mTermPolicyButton.setOnClickListener { openTermConditionPolicy() }
        val termPolicyText =  SpannableStringBuilder().append(getString(R.string.i_hereby_agree_and_accept)).append(" ")
        val forgroundColor = ForegroundColorSpan(Color.rgb(255,255,255))
        // Taken after the lead phrase and its space, so the span colours only the terms text. For
        // example, if the lead phrase plus space is 20 characters, the span starts at 20.
        val offset = termPolicyText.length
        termPolicyText.append(getString(R.string.terms_and_condition))
        // INCLUSIVE_EXCLUSIVE keeps text appended at the span's end outside it, so the trailing "
        // " and service phrase keep the default colour.
        termPolicyText.setSpan(forgroundColor, offset, termPolicyText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        termPolicyText.append(" ").append(getString(R.string.of_monomax_service))
        mTermPolicyButton.text = termPolicyText
    }

    internal fun onAcceptConsentSuccess(){
        Timber.d("Accept consent success")
        startBrowseActivity()
    }

    /**
     * Every failure shows the toast, but only a 401 resets the session; any other code leaves the
     * user on this screen to retry.
     */
    internal fun onAcceptConsentFailed(code: Int, message: String?){
        Timber.d("accept consent failed,code : $code ,message : $message")
        Toast.makeText(this, R.string.general_load_failed, Toast.LENGTH_SHORT).show()
        if (code == 401){
            Config.getInstance(this).logOut()

            // Kept in its own try so an error from the Facebook logout does not stop the cache
            // clear and navigation below.
            try {
                LoginManager.getInstance().logOut()
            }catch (e: Exception){
                Timber.d("exception while trying to logout")
            }

            DataCache.clearAll()

            startBrowseActivity()
        }
    }

    private fun sendAcceptConsent(){
        Timber.d("Sending accept consent")
        // Sends the version from the intent, or 1 if it is null; the lambdas route the result to
        // the two handlers above.
        MonoMaxAPI.postAcceptConsent(
                this,
                mAcceptVersion ?: 1,
                { onAcceptConsentSuccess()},
                {code, errorMessage -> onAcceptConsentFailed(code, errorMessage)}
        )
    }
    // Utils




    private fun openConsentPolicy(){
        val intent = Intent(this, TVWebViewActivity::class.java)
        intent.putExtra("TVWebViewActivityKUrl", mNewConsentUrl)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    private fun openTermConditionPolicy(){
        val intent = Intent(this, TVWebViewActivity::class.java)
        // The terms page uses a fixed address rather than one from an intent extra.
        intent.putExtra("TVWebViewActivityKUrl", "https://www.monomax.me/termofuse?apps=y")
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
    private fun startSplashActivity() {
        val intent = Intent(this, TVSplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    private fun startBrowseActivity(){
        val intent = Intent(this, TVMainTabsActivity::class.java)
        // NEW_TASK with CLEAR_TASK drops this consent screen and everything beneath it, so the
        // main tabs become the task root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
