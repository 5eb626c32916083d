/*
 * Shows the settings menu and opens a different screen for each row the user taps. On create it
 * sets up a toolbar with an up arrow and an empty title, puts the screen title in a separate text
 * view, and fills a vertical list with MBSettingMenuAdapter. This activity is passed to the
 * adapter as its MBSettingMenuAdapterDelegate, so taps come back to onSettingMenuItemSelected.
 * That method matches the row position to an activity, starts it and plays an enter animation.
 * Closing through finish plays the matching exit animation.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.misazo.activity.R
import com.misazo.activity.mobile.ui.adapter.MBSettingMenu
import com.misazo.activity.mobile.ui.adapter.MBSettingMenuAdapter
import com.misazo.activity.mobile.ui.adapter.MBSettingMenuAdapterDelegate

import timber.log.Timber

class MBSettingActivity : AppCompatActivity(),
                              MBSettingMenuAdapterDelegate {

    /* -------------------------------------------------------------
     * Component
     * ------------------------------------------------------------- */
    private lateinit var mToolbar: Toolbar
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mTitleTextView: TextView

    /* -------------------------------------------------------------
     * Life cycle
     * ------------------------------------------------------------- */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mb_setting)

        // The views must be found after setContentView; the lateinit fields would throw if read
        // before onCreate assigns them.
        mToolbar = findViewById(R.id.mb_setting_tool_bar)
        setSupportActionBar(mToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar title is blanked so the visible title comes only from mTitleTextView.
        supportActionBar?.title = ""

        mRecyclerView = findViewById(R.id.mb_setting_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter receives this activity as its delegate, which is how row taps reach
        // onSettingMenuItemSelected.
        mRecyclerView.adapter = MBSettingMenuAdapter(this)

        mTitleTextView = findViewById(R.id.mb_setting_title_text_view)
        mTitleTextView.text = getString(R.string.tv_main_menu_setting)
    }
    /* -------------------------------------------------------------
     * nav
     * ------------------------------------------------------------- */
    override fun onSupportNavigateUp(): Boolean {
        // Up navigation closes the screen through finish, so it also gets the exit animation.
        finish()
        return true
    }
    /* -------------------------------------------------------------
     * Dismiss screen
     * ------------------------------------------------------------- */
    override fun finish() {
        super.finish()
        // overridePendingTransition is called after super.finish so these animations replace the
        // default close transition.
        this.overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
    }
    /* -------------------------------------------------------------
     * implement MBSettingMenuAdapterDelegate
     * ------------------------------------------------------------- */
    override fun onSettingMenuItemSelected(position: Int) {

        Timber.d("On setting selected position : " + position)

        // The intent stays null when the position matches no MBSettingMenu entry, and then nothing
        // is started.
        var intent: Intent? = null

        // Each branch compares the position with an entry's position value, in this order, and the
        // first match is used.
        if (position == MBSettingMenu.Account.position) {
            intent = Intent(this, MBAccountDetailActivity::class.java)

        } else if (position == MBSettingMenu.ChangePassword.position) {
            intent = Intent(this, MBChangePasswordActivity::class.java)

        } else if (position == MBSettingMenu.ChangeLanguage.position) {
            intent = Intent(this, MBChangeLanguageActivity::class.java)

        } else if (position == MBSettingMenu.SetSubtitle.position) {
            intent = Intent(this, MBSettingSubtitleActivity::class.java)

        } else if (position == MBSettingMenu.CheckConnection.position) {
            intent = Intent(this, MBDeviceInfoActivity::class.java)

        } else if (position == MBSettingMenu.Term.position) {
            // The last three branches all open MBWebViewActivity and differ only in the page
            // address passed under MBWebViewActivity.kUrl.
            intent = Intent(this, MBWebViewActivity::class.java)
            intent.putExtra(
                MBWebViewActivity.kUrl, "https://www.app-site.example/termofuse?apps=y")

        } else if (position == MBSettingMenu.Privacy.position) {
            intent = Intent(this, MBWebViewActivity::class.java)
            intent.putExtra(
                MBWebViewActivity.kUrl, "https://www.app-site.example/privacy?apps=y")

        } else if (position == MBSettingMenu.Cookie.position) {
            intent = Intent(this, MBWebViewActivity::class.java)
            intent.putExtra(
                MBWebViewActivity.kUrl, "https://www.app-site.example/cookie?apps=y")
        }

        if (intent != null) {
            startActivity(intent)
            // This enter animation runs only when an intent was built.
            this.overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
        }
    }
}
