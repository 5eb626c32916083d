/*
 * Lets the user pick an app language from a list and, on save, restarts the app at the splash
 * screen under the new choice. onCreate passes the stored language's key to the adapter as the
 * highlighted row, and the adapter calls back onLanguageSelect, which records the pick, shows the
 * save button and redraws the list. Saving writes the element into Config, persists it, then
 * starts MBSplashActivity in a fresh task.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.mobile.ui.adapter.MBLanguageListAdapter
import com.misazo.activity.mobile.ui.adapter.MBLanguageListAdapterDelegate
import com.misazo.activity.util.AppLanguageElement

import timber.log.Timber

class MBChangeLanguageActivity : AppCompatActivity(), MBLanguageListAdapterDelegate {

    /**
     * Starting selection, taken from the stored language's key, which also serves as the adapter's
     * row position.
     */
    private var mSelectedPosition: Int = 0
    private var mAdapter: MBLanguageListAdapter? = null
    /**
     * Stays null until the user taps a row, and saving is ignored while it is null.
     */
    private var mSelectedLanguageElement: AppLanguageElement? = null

    // Views
    private lateinit var mToolbar: Toolbar
    private lateinit var mTitleTextView: TextView
    private lateinit var mSaveButton: Button
    private lateinit var mRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_change_language)

        mToolbar = findViewById(R.id.mb_change_language_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mTitleTextView = findViewById(R.id.mb_change_language_title_text_view)
        mTitleTextView.text = getString(R.string.change_language)

        mSaveButton = findViewById(R.id.mb_change_language_save_button)
        // Hidden until a language is picked, so the stored choice cannot be re-saved unchanged.
        mSaveButton.visibility = View.GONE
        mSaveButton.setOnClickListener {
            onSaveButtonPressed()
        }

        mSelectedPosition = Config.getInstance(this@MBChangeLanguageActivity).selectedLanguageElement.key
        mRecyclerView = findViewById(R.id.mb_change_language_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = MBLanguageListAdapter(this, this, mSelectedPosition)
        mRecyclerView.adapter = mAdapter
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun onSaveButtonPressed() {
        if (mSelectedLanguageElement == null) {
            return
        }

        Timber.d("On save button pressed")
        val elem = mSelectedLanguageElement!!
        Config.getInstance(this@MBChangeLanguageActivity).selectedLanguageElement = elem
        // The element is assigned first so that the persisted state includes the new language.
        Config.getInstance(this@MBChangeLanguageActivity).savePersistence()

        gotoSplash()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
    }
    override fun onLanguageSelect(selectedLanguage: AppLanguageElement) {
        mSaveButton.visibility = View.VISIBLE
        Timber.d("On language select : $selectedLanguage")
        mSelectedLanguageElement = selectedLanguage
        // Only the adapter's position changes here, and a full redraw lets the old highlight clear
        // along with the new one appearing.
        mAdapter?.selectedPosition = selectedLanguage.key
        mAdapter?.notifyDataSetChanged()
    }

    /** Goto splash
     */
    private fun gotoSplash() {
        val intent = Intent(this, MBSplashActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the current task, including
        // this one, so the app restarts from splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
