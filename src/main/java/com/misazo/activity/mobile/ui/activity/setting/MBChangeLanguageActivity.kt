/*
 * Shows the app's languages with the saved one preselected and lets the user pick another. On
 * save, it stores the choice and restarts the app from the splash screen. onCreate reads the saved
 * language's key from Config and passes it to the adapter as the selected row. The adapter reports
 * taps through onLanguageSelect, which records the element, shows the save button and re-marks the
 * row. onSaveButtonPressed acts only after such a tap: it persists the element and then calls
 * gotoSplash.
 */
package com.misazo.activity.mobile.ui.activity.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.mobile.ui.activity.MBSplashActivity
import com.misazo.activity.mobile.ui.adapter.MBLanguageListAdapter
import com.misazo.activity.mobile.ui.adapter.MBLanguageListAdapterDelegate
import com.misazo.activity.util.AppLanguageElement
import com.misazo.ui.base.BaseActivity
import com.misazo.ui.util.SystemUtils

import timber.log.Timber

class MBChangeLanguageActivity : BaseActivity(),
    MBLanguageListAdapterDelegate {

    // UI
    private lateinit var mToolbar : Toolbar
    private lateinit var mTitleTextView : TextView
    private lateinit var mSaveButton : Button
    private lateinit var mRecyclerView : RecyclerView

    // Data
    private var mAdapter : MBLanguageListAdapter? = null
    private var mSelectedLanguageElement : AppLanguageElement? = null
    private var mSelectedPosition : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mb_change_language)

        // UI
        mToolbar = findViewById(R.id.mb_change_language_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mTitleTextView = findViewById(R.id.mb_change_language_title_text_view)
        mTitleTextView.text = this.getString(R.string.change_language)

        mSaveButton = findViewById(R.id.mb_change_language_save_button)
        // Stays hidden until onLanguageSelect makes it visible, so saving is offered only after a
        // tap.
        mSaveButton.visibility = View.GONE
        mSaveButton.setOnClickListener { onSaveButtonPressed() }

        // The stored element's key is used directly as the adapter row position, so language keys
        // must match their row order.
        mSelectedPosition = Config.getInstance(this).selectedLanguageElement.key

        // Recycler View
        mRecyclerView = findViewById(R.id.mb_change_language_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)

        // The activity is passed twice: as the context and as the delegate that receives
        // onLanguageSelect.
        mAdapter = MBLanguageListAdapter(this, this, mSelectedPosition)
        mRecyclerView.adapter = mAdapter

    }

    // ActionBar

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    // Event

    private fun onSaveButtonPressed() {

        // Nothing happens while no language has been tapped on this screen, because the element is
        // still null.
        mSelectedLanguageElement?.let {

            Timber.d("On save button pressed")

            Config.getInstance(this).selectedLanguageElement = it

            // Persisted before the restart so the new choice outlives the task being cleared.
            Config.getInstance(this).savePersistence()

            gotoSplash()

        }

    }

    override fun finish() {

        super.finish()

        // Runs after super.finish on every exit, including up navigation, to play the closing
        // animation.
        SystemUtils.overrideTransition(this, R.anim.scale_up, R.anim.slide_out_exit)

    }

    override fun onLanguageSelect(selectedLanguage: AppLanguageElement) {

        mSaveButton.visibility = View.VISIBLE

        Timber.d("On language select : $selectedLanguage")

        mSelectedLanguageElement = selectedLanguage
        // The element's key again serves as its row index, the same mapping used in onCreate.
        mAdapter?.setSelectedPosition(selectedLanguage.key)
        // Redraws the whole list so both the previously marked row and the new one update.
        mAdapter?.notifyDataSetChanged()

    }

    // Function

    private fun gotoSplash() {

        val intent = Intent(this, MBSplashActivity::class.java)
        // NEW_TASK with CLEAR_TASK starts the splash in a fresh task and drops the existing back
        // stack; finishAffinity then closes the activities of this task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finishAffinity()

    }

}
