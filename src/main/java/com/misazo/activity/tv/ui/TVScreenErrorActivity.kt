/*
 * Shows a TV error screen whose title, message, button label and image come from intent extras
 * keyed by the companion constants. Its button relaunches the app at an activity named in an
 * extra. onCreate inflates the layout, then setupUI binds the views, then setupData fills them.
 * This order matters because setupData writes into the lateinit view fields.
 */
package com.misazo.activity.tv.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.misazo.activity.R
import com.misazo.ui.base.BaseFragmentActivity
import com.misazo.ui.util.SystemUtils
import timber.log.Timber

class TVScreenErrorActivity : BaseFragmentActivity() {

    private lateinit var mErrorImageView: ImageView
    private lateinit var mTitleTextView: TextView
    private lateinit var mMessageTextView: TextView
    private lateinit var mRefreshButton: Button

    /**
     * Each field holds its extra's text, or the literal "null" when the extra is absent, since
     * toString() on a null String? returns "null".
     */
    private lateinit var mTitle: String
    private lateinit var mMessage: String
    private lateinit var mButton: String
    private lateinit var mActivity: String

    private var mIsShowImage: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // set layout for activity
        setContentView(R.layout.activity_tv_screen_error)

        setupUI()
        setupData()
    }

    private fun setupUI() {
        mErrorImageView = findViewById(R.id.mb_error_imageView)
        mTitleTextView = findViewById(R.id.mb_title_textView)
        mMessageTextView = findViewById(R.id.mb_message_textView)
        mRefreshButton = findViewById(R.id.mb_refresh_button)
        mRefreshButton.setOnClickListener {
            onRefresh()
        }

        // Clearing transformationMethod shows the text exactly as passed, without any all-caps
        // transformation the theme may apply.
        mTitleTextView.transformationMethod = null
        mMessageTextView.transformationMethod = null

        mRefreshButton.transformationMethod = null
        val typefaceMedium = ResourcesCompat.getFont(this, R.font.notosans)
        mRefreshButton.typeface = typefaceMedium
    }

    private fun setupData() {
        Timber.d("setup data")
        mTitle = intent.getStringExtra(SCREEN_ERROR_TITLE_KEY).toString()
        mMessage = intent.getStringExtra(SCREEN_ERROR_MESSAGE_KEY).toString()
        mButton = intent.getStringExtra(SCREEN_ERROR_BUTTON_KEY).toString()
        mActivity = intent.getStringExtra(SCREEN_ERROR_ACTIVITY_KEY).toString()
        mIsShowImage = intent.getBooleanExtra(SCREEN_ERROR_IS_SHOW_IMAGE_KEY, false)

        // A missing title hides the view: an intent without kTitle yields "null" here, so the
        // title becomes GONE.
        if (mTitle.isNotEmpty()
            && mTitle != "null"
        ) {
            mTitleTextView.visibility = View.VISIBLE
            mTitleTextView.text = mTitle
        } else {
            mTitleTextView.visibility = View.GONE
        }

        // Unlike the title, the message and button keep the layout's default text when their
        // extras are missing or empty.
        if (mMessage.isNotEmpty()
            && mMessage != "null"
        ) {
            mMessageTextView.text = mMessage
        }

        if (mButton.isNotEmpty()
            && mButton != "null"
        ) {
            mRefreshButton.text = mButton
        }

        // The image is shown only when kIsShowImage is true; when the extra is absent it defaults
        // to false and the image is GONE.
        mIsShowImage.let {
            if (it) {
                mErrorImageView.visibility = View.VISIBLE
            } else {
                mErrorImageView.visibility = View.GONE
            }
        }
    }

    private fun onRefresh() {
        Timber.d("Get home feed failed code onRefresh")

        try {
            // target activity is resolved by name inside the tv package
            val activity = "com.misazo.activity.tv.$mActivity"
            // With no activity extra this looks up "com.misazo.activity.tv.null", which is not
            // found and falls through to the splash fallback.
            val clas = Class.forName(activity)
            val home = Intent(this, clas)
            // CLEAR_TASK with NEW_TASK starts the target as the root of a fresh task, so Back
            // cannot return to this error screen.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(home)
            Timber.d("Get home feed failed code : $activity")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            Timber.d("Get home feed failed code onRefresh e : $e")
            // This runs when the named class is missing, for example kActivity "Foo" with no
            // com.misazo.activity.tv.Foo. The fade transition is applied only on this path.
            val home = Intent(this, TVSplashActivity::class.java)
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(home)
            SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
        }
    }

    companion object {
        // intent extra keys
        const val SCREEN_ERROR_TITLE_KEY = "kTitle"
        const val SCREEN_ERROR_MESSAGE_KEY = "kMessage"
        const val SCREEN_ERROR_BUTTON_KEY = "kButton"
        const val SCREEN_ERROR_ACTIVITY_KEY = "kActivity"
        const val SCREEN_ERROR_IS_SHOW_IMAGE_KEY = "kIsShowImage"
    }
}
