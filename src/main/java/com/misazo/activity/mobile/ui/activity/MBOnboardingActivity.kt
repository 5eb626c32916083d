/*
 * Runs the full-screen onboarding pager and offers three exits: login, registration, or skipping
 * straight to the main screen. onCreate first wires the views and then installs a horizontal
 * LinearLayoutManager, a PagerSnapHelper and the adapter, so the list swipes one page at a time. A
 * scroll listener keeps the page indicator in step with the page that settles fully on screen.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.misazo.activity.R
import com.misazo.activity.mobile.ui.adapter.MBOnboardingAdapter
import com.misazo.activity.mobile.ui.auth.MBAuthActivity
import com.misazo.activity.mobile.ui.auth.MBAuthActivityMode
import com.misazo.activity.util.ViewUtil
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType

import timber.log.Timber

class MBOnboardingActivity : AppCompatActivity() {

    companion object {
        val TAG: String = MBOnboardingActivity::class.java.simpleName
    }

    private lateinit var mOnboardingRecyclerView: RecyclerView
    private lateinit var mPageIndicatorView: PageIndicatorView

    private lateinit var mLoginButton: Button
    private lateinit var mRegisterButton: Button
    private lateinit var mSkipButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_onboarding)
        initView()
        showOnboarding()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Full-screen mode is reapplied every time the window regains focus, such as after a
            // dialog closes or the user returns to this screen.
            ViewUtil.setFullScreenForActivity(this)
        }
    }

    private fun initView() {
        mOnboardingRecyclerView = findViewById(R.id.mb_onboarding_recycler_view)
        mLoginButton = findViewById(R.id.mb_onboarding_login_button)
        mLoginButton.setOnClickListener {
            onLoginButtonPressed()
        }

        mRegisterButton = findViewById(R.id.mb_onboarding_register_button)
        mRegisterButton.setOnClickListener {
            onRegisterButtonPressed()
        }

        mSkipButton = findViewById(R.id.mb_onboarding_skip_button)
        mSkipButton.setOnClickListener {
            onSkipButtonPressed()
        }

        mPageIndicatorView = findViewById(R.id.mb_onboarding_page_indicator_view)
        mPageIndicatorView.setAnimationType(AnimationType.SWAP)
        // The dot count is fixed at 4 here rather than read from the adapter, and the selection
        // starts on the first dot.
        mPageIndicatorView.setCount(4)
        mPageIndicatorView.setSelection(0)

        // Registered before showOnboarding installs the layout manager; the cast below relies on
        // that manager being a LinearLayoutManager by the time any scroll happens.
        mOnboardingRecyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The indicator only moves once scrolling stops and the snap helper has settled on
                // one page, so it does not change mid-drag.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = mOnboardingRecyclerView.layoutManager as LinearLayoutManager
                    mPageIndicatorView.setSelection(layoutManager.findFirstCompletelyVisibleItemPosition())
                }
            }
        })

    }

    private fun showOnboarding() {
        mOnboardingRecyclerView.visibility = View.VISIBLE
        mOnboardingRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val snapHelper = PagerSnapHelper()
        // Snapping makes each fling or drag stop on a single page, so the first completely visible
        // position read in the listener is that page.
        snapHelper.attachToRecyclerView(mOnboardingRecyclerView)
        mOnboardingRecyclerView.adapter = MBOnboardingAdapter()
    }

    private fun onLoginButtonPressed() {
        Timber.d("Logging in")
        val intent = Intent(this, MBAuthActivity::class.java).apply {
            // The mode is passed as its enum ordinal under the key MBAuthActivityMode, so
            // reordering that enum changes which mode this Int selects.
            putExtra("MBAuthActivityMode", MBAuthActivityMode.MBAuthActivityModeLogin.ordinal)
        }
        startActivity(intent)
        this.overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
    }

    private fun onRegisterButtonPressed() {
        Timber.d("Go to register")
        // Registration starts at the consent screen rather than going straight to MBAuthActivity.
        val intent = Intent(this, MBConsentAcceptSignup::class.java)
        startActivity(intent)
        this.overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
    }

    private fun onSkipButtonPressed() {
        val intent = Intent(this, MBMainActivity::class.java).apply {
            // NEW_TASK with CLEAR_TASK removes this onboarding screen and everything else from the
            // task, so pressing back from the main screen does not return here.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(intent)
        this.overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
    }

}
