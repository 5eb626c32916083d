/*
 * Lists the video heights the user can cap playback at, taken from the player's formats in the
 * companion list, with an automatic option first. The ticked button is the one whose height equals
 * Config's playbackMaxHeight. A click stores the chosen height there, persists it, returns
 * RESULT_OK and closes with a fade.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import com.misazo.activity.Config
import com.misazo.activity.R
import com.google.android.exoplayer2.Format

class TVPlayerQualitySelectActivity : Activity() {

    companion object {
        const val REQUEST_CODE = 776645
        const val kFormatArray = "kFormatArray"
        /** The player's video formats, set by the player before it starts this screen. */
        var mFormatArrayList: ArrayList<Format>? = null
    }

    private lateinit var mContainer : LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_player_quality_select)

        setupUI()
    }

    /**
     * Any call to finish, including the button handlers, closes with the fade animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    private fun setupUI() {
        mContainer = findViewById(R.id.tv_quality_select_container)

        // With no formats the screen shows a toast and stays empty, and no result is set.
        if (mFormatArrayList.isNullOrEmpty()) {
            Toast.makeText(this, R.string.no_resolution_found, Toast.LENGTH_SHORT).show()
            return
        }
        // Example: three formats make four buttons, where index 0 is auto and indexes 1 to 3 map
        // to formats 0 to 2.
        repeat(mFormatArrayList!!.size + 1) { index ->
            // +1, for auto resolution
            val button = (View.inflate(this, R.layout.border_button, null) as Button).apply {
                text = ""
            }
            val isTicked: Boolean
            val selectedHeight : Int
            if (index == 0) {
                // auto resolution

                button.text = getString(R.string.auto_resolution_select)
                // Int.MAX_VALUE means no height cap, so auto is ticked only when no lower cap is
                // stored.
                isTicked = Config.instanceRef.playbackMaxHeight == Int.MAX_VALUE
                selectedHeight = Int.MAX_VALUE
            } else {
                button.text = mFormatArrayList!![index -1].height.toString()
                // A format is ticked only when its height equals the stored cap exactly, so two
                // formats with the same height would both be ticked.
                isTicked = Config.instanceRef.playbackMaxHeight == mFormatArrayList!![index -1].height
                selectedHeight = mFormatArrayList!![index -1].height
            }

            button.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
            if (isTicked) {
                val drawable = getDrawable(R.drawable.baseline_check_circle_24)
                drawable?.setBounds(0, 0, 32, 32)
                button.setCompoundDrawables(drawable, null, null, null)
            }
            button.setOnClickListener {
                // save to config and close activity
                with(Config.getInstance(this)) {
                    playbackMaxHeight = selectedHeight
                    savePersistence()
                }
                setResult(RESULT_OK)
                finish()
            }
            mContainer.addView(button)
        }

    }
}
