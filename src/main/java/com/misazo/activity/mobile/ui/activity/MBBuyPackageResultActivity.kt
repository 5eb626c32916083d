/*
 * Shows the name and expiry of the package registered on the profile, with a button that leaves
 * the screen. Each resume and each pull-to-refresh shows the progress view and spinner, then sends
 * MonoMaxAPI.getProfile after 2000 ms through the shared mHandler. The success and failure
 * callbacks both hide the progress view and spinner. Every exit path, whether system back, toolbar
 * up or the button, goes through onBackPressed and plays the scale_up/slide_out_exit transition.
 */
package com.misazo.activity.mobile.ui.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.ProfileElement
import com.misazo.activity.util.Utils

class MBBuyPackageResultActivity : AppCompatActivity() {
    private lateinit var mPackageExpiredTextView: TextView
    private lateinit var mPackageNameTextView: TextView
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mProgressView: LinearLayout
    private lateinit var mCheckIconImageView: ImageView
    private lateinit var mGetStartButton: Button
    private lateinit var mToolbar: Toolbar
    /**
     * Created on the main thread when the activity is constructed. It only holds the delayed
     * profile requests, so a single removeCallbacksAndMessages(null) call drops all of them.
     */
    private val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_buy_package_result)
        initView()
    }

    private fun initView() {
        mSwipeRefreshLayout = findViewById(R.id.mb_buy_package_result_swipe_refresh)
        mSwipeRefreshLayout.setOnRefreshListener {
            loadProfile()
        }

        mPackageNameTextView = findViewById(R.id.mb_buy_package_result_package_name_text_view)
        mPackageExpiredTextView = findViewById(R.id.mb_buy_package_result_package_expire_text_view)

        mCheckIconImageView = findViewById(R.id.mb_buy_package_result_success_icon_image_view)

        mProgressView = findViewById(R.id.progressView)

        mGetStartButton = findViewById(R.id.mb_buy_package_result_back_button)
        // Leaving through onBackPressed gives the button the same exit animation as the back and
        // up paths.
        mGetStartButton.setOnClickListener {
            onBackPressed()
        }

        mToolbar = findViewById(R.id.mb_buy_package_result_tool_bar)
        setSupportActionBar(mToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // The transition is set after super finishes the activity so that it applies to this exit.
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
    }

    override fun onResume() {
        super.onResume()
        loadProfile()
    }

    override fun onPause() {
        // A null token removes every pending delayed request, so no fetch starts while paused;
        // onResume schedules a new one. A request that has already been sent is not affected.
        mHandler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    private fun showLoadProgress() {
        mProgressView.visibility = View.VISIBLE
    }

    private fun hideLoadProgress() {
        mProgressView.visibility = View.GONE
    }

    private fun loadProfile() {
        showLoadProgress()
        mSwipeRefreshLayout.isRefreshing = true
        // The request is sent 2000 ms after the progress view and spinner appear. Each call replaces
        // any pending delayed request, and pending requests are cancelled on pause.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed(
            {
                MonoMaxAPI.getProfile(
                    this,
                    { profileElement -> onLoadProfileSuccess(profileElement) },
                    { code, message -> onLoadProfileFailed(code, message) }
                )
            }, 2000
        )
    }

    private fun onLoadProfileSuccess(profileElement: ProfileElement) {
        hideLoadProgress()
        mSwipeRefreshLayout.isRefreshing = false

        val packageRegistered = profileElement.package_registered

        // With no registered package or package object, the safe-call chain yields null and the
        // name view is left blank.
        mPackageNameTextView.text = packageRegistered?._package?.name

        // A missing expiry falls back to an empty string, so the label is still built with its
        // prefix.
        var expiredDate = packageRegistered?.expires_at ?: ""

        // For example, with expires_at set, the text becomes the profile_expires_at string, one
        // space, then the value from Utils.formatExpireDate.
        expiredDate = "${getString(R.string.profile_expires_at)} ${Utils.formatExpireDate(expiredDate)}"
        mPackageExpiredTextView.text = expiredDate
    }

    private fun onLoadProfileFailed(code: Int, message: String) {
        hideLoadProgress()
        mSwipeRefreshLayout.isRefreshing = false
        // Unlike the account screen, the server's message is shown to the user as-is.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
