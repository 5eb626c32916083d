/*
 * Shows the result of a package purchase by fetching the user's profile every time the screen
 * resumes and filling in the registered package name and its expiry text. loadProfile shows the
 * progress view and then, after a delay, calls MonoMaxAPI.getProfile. That call reports back to
 * onLoadProfileSuccess or onLoadProfileFailed, and both of them hide the progress view again. The
 * back button only closes the screen.
 */
package com.misazo.activity.tv.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.ProfileElement
import com.misazo.activity.util.Utils
import com.misazo.ui.base.BaseActivity

/**
 *
 * Purchase package result screen
 *
 */
class TVPackageResultActivity : BaseActivity() {

    /**
     * Intent extra key for a movie element passed as a JSON string.
     */
    companion object {
        val kMovieElementJson = "kMovieElementJson"
    }

    private lateinit var mCheckIconImageView: ImageView
    private lateinit var mPackageNameTextView: TextView
    private lateinit var mPackageExpiredTextView: TextView
    private lateinit var mProgressView: LinearLayout
    private lateinit var mGetStartButton: Button
    /**
     * Created when the activity is constructed, so it posts to the looper of the thread that
     * builds the activity; loadProfile and onPause use the same queue.
     */
    private val mHandler = Handler()

    private var mMovieElementJson: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_package_result)
        initView()
    }

    private fun initView() {
        mPackageNameTextView = findViewById(R.id.tv_buy_package_result_package_name_text_view)
        mPackageExpiredTextView = findViewById(R.id.tv_buy_package_result_package_expire_text_view)
        mCheckIconImageView = findViewById(R.id.tv_buy_package_result_success_icon_image_view)
        mProgressView = findViewById(R.id.progressView)
        mGetStartButton = findViewById(R.id.tv_buy_package_result_back_button)
        mGetStartButton.setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first one, so coming back to this screen fetches the
        // profile again.
        loadProfile()
    }

    override fun onPause() {
        // A null token removes every pending callback, so a profile request still waiting out its
        // delay is dropped before the screen goes to the background.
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
        this.showLoadProgress()
        // The progress view is shown first, and the profile request starts 200 ms later on the
        // handler's thread; a pause cancels it, and the next resume loads again.
        mHandler.postDelayed({
            MonoMaxAPI.getProfile(this, this::onLoadProfileSuccess, this::onLoadProfileFailed)
        }, 200)
    }

    // - Load profile

    fun onLoadProfileSuccess(profileElement: ProfileElement) {
        this.hideLoadProgress()
        // Each step is a safe call, so a profile with no registered package leaves packageName
        // null instead of throwing.
        val packageName = profileElement?.package_registered?._package?.name
        mPackageNameTextView.setText(packageName)
        // The text is the localized prefix, a space, then the formatted date; a missing expires_at
        // is passed to formatExpireDate as an empty string.
        var packageExpireText = "${getString(R.string.profile_expires_at)} "
        val packageExpireDay : String = profileElement?.package_registered?.expires_at ?: ""
        packageExpireText += Utils.formatExpireDate(packageExpireDay)
        mPackageExpiredTextView.setText(packageExpireText)
    }

    /**
     * The error code is not used; only the message is shown to the user.
     */
    fun onLoadProfileFailed(code: Int, message: String) {
        this.hideLoadProgress()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun onOpenDetail() {

        // Read from this screen's launch intent and kept in mMovieElementJson before it is
        // forwarded under TVDetailActivity's key.
        mMovieElementJson = intent.getStringExtra(TVPackageActivity.kMovieElementJson)
        val intent = Intent(this, TVDetailActivity::class.java)
        intent.putExtra(TVDetailActivity.kMovieElementJson, mMovieElementJson)
        // Close this screen
        finish()
        // Open detail screen
        startActivity(intent)
        // Applies the fade animations to the transition just requested.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

}
