/*
 * Shows the settings menu and opens the screen for whichever entry the user taps.
 * MBSettingMenuAdapter gets the activity as its delegate and reports a tapped row position through
 * onSettingMenuItemSelected. That method matches the position against each MBSettingMenu entry and
 * builds an Intent for the matching screen. The terms, privacy and cookie entries all open
 * MBWebViewActivity and differ only in the page address passed under kUrl. Every launch and every
 * finish plays a paired slide and scale animation.
 */
package com.misazo.activity.mobile.ui.activity.setting

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.misazo.activity.R
import com.misazo.activity.mobile.ui.activity.MBWebViewActivity
import com.misazo.activity.mobile.ui.activity.setting.account.MBAccountDetailActivity
import com.misazo.activity.mobile.ui.adapter.MBSettingMenu
import com.misazo.activity.mobile.ui.adapter.MBSettingMenuAdapter
import com.misazo.activity.mobile.ui.adapter.MBSettingMenuAdapterDelegate
import com.misazo.ui.base.BaseActivity

import timber.log.Timber

class MBSettingActivity : BaseActivity(), MBSettingMenuAdapterDelegate {

    // UI
    private lateinit var mToolbar : Toolbar
    private lateinit var mRecyclerView : RecyclerView
    private lateinit var mTitleTextView : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mb_setting)

        // ActionBar
        mToolbar = findViewById(R.id.mb_setting_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The action bar title is blanked because mTitleTextView shows the title below.
        supportActionBar?.title = ""

        mRecyclerView = findViewById(R.id.mb_setting_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)

        // The activity is the delegate, so row taps arrive in onSettingMenuItemSelected.
        val adapter = MBSettingMenuAdapter(this)

        mRecyclerView.adapter = adapter

        mTitleTextView = findViewById(R.id.mb_setting_title_text_view)
        mTitleTextView.text = this.getString(R.string.tv_main_menu_setting)

    }

    // ActionBar

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    // Event

    override fun finish() {
        super.finish()
        // The exit animation mirrors the slide_in_enter and scale_down pair played when a child
        // screen opens.
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
    }

    override fun onSettingMenuItemSelected(position : Int) {

        Timber.d("On setting selected position : $position")

        // This subjectless when checks the branches top to bottom, and the first entry whose
        // position equals the tapped one wins. For example, a position equal to
        // MBSettingMenu.Term.position yields a web view Intent carrying the terms address.
        val intent : Intent? = when {
            position == MBSettingMenu.Account.position -> {
                Intent(this, MBAccountDetailActivity::class.java)
            }
            position == MBSettingMenu.ChangePassword.position -> {
                Intent(this, MBChangePasswordActivity::class.java)
            }
            position == MBSettingMenu.ChangeLanguage.position -> {
                Intent(this, MBChangeLanguageActivity::class.java)
            }
            position == MBSettingMenu.SetSubtitle.position -> {
                Intent(this, MBSettingSubtitleActivity::class.java)
            }
            position == MBSettingMenu.CheckConnection.position -> {
                Intent(this, MBDeviceInfoActivity::class.java)
            }
            position == MBSettingMenu.Term.position -> {
                // The page address is passed as an extra under MBWebViewActivity.kUrl, and the web
                // view screen reads it from there.
                val i = Intent(this, MBWebViewActivity::class.java)
                i.putExtra(MBWebViewActivity.kUrl, "https://www.streaming.example/termofuse?apps=y")
                i
            }
            position == MBSettingMenu.Privacy.position -> {
                val i = Intent(this, MBWebViewActivity::class.java)
                i.putExtra(MBWebViewActivity.kUrl, "https://www.streaming.example/privacy?apps=y")
                i
            }
            position == MBSettingMenu.Cookie.position -> {
                val i = Intent(this, MBWebViewActivity::class.java)
                i.putExtra(MBWebViewActivity.kUrl, "https://www.streaming.example/cookie?apps=y")
                i
            }
            else -> null
        }

        // A null Intent, from a position that matches no listed entry, starts nothing and plays no
        // animation.
        intent?.let {
            startActivity(it)
            // slide_in_enter brings the new screen in while scale_down shrinks this one; the child
            // screens' finish overrides reverse this pair.
            overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
        }

    }

}
