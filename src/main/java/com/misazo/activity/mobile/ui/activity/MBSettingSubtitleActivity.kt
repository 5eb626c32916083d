/*
 * Lets the user choose how subtitles look: text colour, background, window, font size and text
 * edge style. Each menu row opens a single-choice dialog, and the chosen label is written as a
 * string to the "SettingSubtitlle" shared preferences under a fixed key. After every write a new
 * MBSettingSubtitleMenuAdapter is attached, so the list is rebuilt. The reset button writes a
 * fixed set of defaults to the same keys. Both the up arrow and the back key go through
 * onBackPressed, which plays the exit animation.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.misazo.activity.R
import com.misazo.activity.mobile.ui.adapter.MBSettingSubtitleMenu
import com.misazo.activity.mobile.ui.adapter.MBSettingSubtitleMenuAdapter
import com.misazo.activity.mobile.ui.adapter.MBSettingSubtitleMenuAdapterDelegate

import timber.log.Timber

class MBSettingSubtitleActivity : AppCompatActivity() ,
                                      MBSettingSubtitleMenuAdapterDelegate {

    /* -------------------------------------------------------------
     * Component
     * ------------------------------------------------------------- */
    private lateinit var mToolbar: Toolbar
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mTitleTextView: TextView
    /**
     * The reset button restores all five subtitle keys at once.
     */
    private lateinit var mResetButton: Button

    /* -------------------------------------------------------------
     * Life cycle
     * ------------------------------------------------------------- */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mb_setting_subtitle)

        mToolbar = this.findViewById(R.id.mb_setting_subtitle_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mTitleTextView = findViewById(R.id.mb_setting_subtitle_text_view)
        mTitleTextView.text = getString(R.string.setting_subtitle)
        mResetButton = findViewById(R.id.mb_setting_subtitle_reset_button)

        mResetButton.setOnClickListener { resetPressed() }

        mRecyclerView = findViewById(R.id.mb_setting_subtitle_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter receives this activity as its delegate, so row taps arrive in
        // onSettingMenuItemSelected.
        mRecyclerView.adapter = MBSettingSubtitleMenuAdapter(this)
    }
    /* -------------------------------------------------------------
     * nav
     * ------------------------------------------------------------- */
    override fun onSupportNavigateUp(): Boolean {
        // Up navigation goes through onBackPressed so it closes the screen with the same animation
        // as the back key.
        this.onBackPressed()
        return true
    }
    /* -------------------------------------------------------------
     * Dismiss screen
     * ------------------------------------------------------------- */
    override fun onBackPressed() {
        super.onBackPressed()
        // The transition is overridden after super.onBackPressed so these animations apply to this
        // close.
        this.overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
    }
    /* -------------------------------------------------------------
     * implement MBSettingSubtitleMenuAdapterDelegate
     * ------------------------------------------------------------- */
    override fun onSettingMenuItemSelected(position: Int) {

        Timber.d("On setting selected position : " + position)

        // Positions are matched against the MBSettingSubtitleMenu entries in order, and a position
        // that matches none of them does nothing.
        if (position == MBSettingSubtitleMenu.Text.position) {

            dialogSettingSubtitleText()

        } else if (position == MBSettingSubtitleMenu.Background.position) {

            dialogSettingSubtitleBackground()

        } else if (position == MBSettingSubtitleMenu.Window.position) {

            dialogSettingSubtitleWindow()

        } else if (position == MBSettingSubtitleMenu.FontSize.position) {

            dialogSettingSubtitleFontSize()

        } else if (position == MBSettingSubtitleMenu.TextEdgeStyle.position) {

            dialogSettingSubtitleTextEdgeStyle()
        }
    }
    /* -------------------------------------------------------------
     * Methods
     * ------------------------------------------------------------- */
    private fun resetPressed() {

        // The file name and the keys here must stay the same as those in the dialog methods below,
        // or reset and the dialogs will write to different settings.
        val preferences = this.getSharedPreferences("SettingSubtitlle", Context.MODE_PRIVATE)
        val editor = preferences.edit()

        // Colour and style values are stored as resource strings in the current language, not as
        // fixed codes.
        editor.putString("text", getString(R.string.White))
        editor.putString("background", getString(R.string.None))
        editor.putString("window", getString(R.string.None))
        // The font size default is a plain percent string that matches the "100%" choice in the
        // font size dialog.
        editor.putString("font_size", "100%")
        editor.putString("text_edge_style", getString(R.string.Uniform))

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the adapter rebuilt next already sees the new values.
        editor.apply()

        // A new adapter is attached instead of notifying the old one, so the whole list is
        // rebuilt.
        mRecyclerView.adapter = MBSettingSubtitleMenuAdapter(this)
    }

    private fun dialogSettingSubtitleText() {

        // The activity is stored in a local variable so the click lambda can pass it to the new
        // adapter.
        val activity: MBSettingSubtitleActivity = this
        val preferences = activity.getSharedPreferences("SettingSubtitlle", Context.MODE_PRIVATE)

        val builder = AlertDialog.Builder(this@MBSettingSubtitleActivity)

        builder.setTitle(R.string.text)

        val items = arrayOf(
            getString(R.string.Black),
            getString(R.string.White),
            getString(R.string.Red),
            getString(R.string.Green),
            getString(R.string.Blue),
            getString(R.string.Yellow),
            getString(R.string.Magenta),
            getString(R.string.Cyan))

        // setItems closes the dialog on a tap and passes the tapped index as which. For example,
        // which = 1 stores the White label under "text".
        builder.setItems(items) { _, which ->
            val editor = preferences.edit()

            editor.putString("text", items[which])
            editor.apply()

            // The list is rebuilt after each choice, just as after a reset.
            mRecyclerView.adapter = MBSettingSubtitleMenuAdapter(activity)
        }

        val dialog: AlertDialog = builder.create()

        dialog.show()
    }

    private fun dialogSettingSubtitleBackground() {

        val activity: MBSettingSubtitleActivity = this
        val preferences = activity.getSharedPreferences("SettingSubtitlle", Context.MODE_PRIVATE)

        val builder = AlertDialog.Builder(this@MBSettingSubtitleActivity)

        builder.setTitle(R.string.background)

        // None comes first here, which shifts every colour down one place. For example, which = 0
        // stores None and which = 2 stores White.
        val items = arrayOf(
            getString(R.string.None),
            getString(R.string.Black),
            getString(R.string.White),
            getString(R.string.Red),
            getString(R.string.Green),
            getString(R.string.Blue),
            getString(R.string.Yellow),
            getString(R.string.Magenta),
            getString(R.string.Cyan))

        builder.setItems(items) { _, which ->
            val editor = preferences.edit()

            editor.putString("background", items[which])
            editor.apply()

            mRecyclerView.adapter = MBSettingSubtitleMenuAdapter(activity)
        }

        val dialog: AlertDialog = builder.create()

        dialog.show()
    }

    private fun dialogSettingSubtitleWindow() {

        val activity: MBSettingSubtitleActivity = this
        val preferences = activity.getSharedPreferences("SettingSubtitlle", Context.MODE_PRIVATE)

        val builder = AlertDialog.Builder(this@MBSettingSubtitleActivity)

        builder.setTitle(R.string.window)

        // The window choices are the same list as the background choices, including None at index
        // 0.
        val items = arrayOf(
            getString(R.string.None),
            getString(R.string.Black),
            getString(R.string.White),
            getString(R.string.Red),
            getString(R.string.Green),
            getString(R.string.Blue),
            getString(R.string.Yellow),
            getString(R.string.Magenta),
            getString(R.string.Cyan))

        builder.setItems(items) { _, which ->
            val editor = preferences.edit()

            editor.putString("window", items[which])
            editor.apply()

            mRecyclerView.adapter = MBSettingSubtitleMenuAdapter(activity)
        }

        val dialog: AlertDialog = builder.create()

        dialog.show()
    }

    private fun dialogSettingSubtitleFontSize() {

        val activity: MBSettingSubtitleActivity = this
        val preferences = activity.getSharedPreferences("SettingSubtitlle", Context.MODE_PRIVATE)

        val builder = AlertDialog.Builder(this@MBSettingSubtitleActivity)

        builder.setTitle(R.string.font_size)

        // These labels are literal strings, not resources, so they are not translated. For
        // example, which = 2 stores "100%", the reset default.
        val items = arrayOf(
            "50%",
            "75%",
            "100%",
            "125%",
            "150%",
            "175%",
            "200%")

        builder.setItems(items) { _, which ->
            val editor = preferences.edit()

            editor.putString("font_size", items[which])
            editor.apply()

            mRecyclerView.adapter = MBSettingSubtitleMenuAdapter(activity)
        }

        val dialog: AlertDialog = builder.create()

        dialog.show()
    }

    private fun dialogSettingSubtitleTextEdgeStyle() {

        val activity: MBSettingSubtitleActivity = this
        val preferences = activity.getSharedPreferences("SettingSubtitlle", Context.MODE_PRIVATE)

        val builder = AlertDialog.Builder(this@MBSettingSubtitleActivity)

        builder.setTitle(R.string.text_edge_style)

        // Uniform, at index 3, is the value that reset writes.
        val items = arrayOf(
            getString(R.string.None),
            getString(R.string.Raised),
            getString(R.string.Depressed),
            getString(R.string.Uniform),
            getString(R.string.Dropshadow))

        builder.setItems(items) { _, which ->
            val editor = preferences.edit()

            // Only the label of the tapped row is saved. Nothing else about the edge style is
            // stored.
            editor.putString("text_edge_style", items[which])
            editor.apply()

            mRecyclerView.adapter = MBSettingSubtitleMenuAdapter(activity)
        }

        val dialog: AlertDialog = builder.create()

        dialog.show()
    }
}
