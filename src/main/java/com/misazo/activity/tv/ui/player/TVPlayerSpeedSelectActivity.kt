/*
 * Builds five playback-speed buttons, from 0.5x to 1.5x, inside the layout's container and puts a
 * check icon on the one that matches the speed stored in Config. Tapping a button writes its speed
 * back to Config, returns RESULT_OK and closes the screen. The caller is told only that a choice
 * was made and reads the new value from Config. Every close runs the fade transition through the
 * overridden finish.
 */
package com.misazo.activity.tv.ui.player

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.ui.base.BaseActivity

@Suppress("NewApi")
class TVPlayerSpeedSelectActivity : BaseActivity() {
    private lateinit var mContainer: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_player_speed_select)
        setupUI()
    }

    private fun setupUI() {
        mContainer = findViewById(R.id.tv_speed_select_container)

        // Each pass maps index i to one label and one speed. The vars are declared inside the
        // loop, so every click listener captures its own speed rather than the last one.
        for(i in 0..4) {
            lateinit var btnTitle: String
            lateinit var btnSelected: Button
            var selectedSpeed = 1f
            var isSelected = false

            when(i) {
                0 -> {
                    btnTitle = getString(R.string.playback_speed_05)
                    selectedSpeed = 0.5f
                    // The comparison is an exact float match, so a stored speed that is not one of
                    // these five values, such as 2.0, leaves no button checked.
                    isSelected = Config.instanceRef.playbackSpeed == selectedSpeed
                }
                1 -> {
                    btnTitle = getString(R.string.playback_speed_075)
                    selectedSpeed = 0.75f
                    isSelected = Config.instanceRef.playbackSpeed == selectedSpeed
                }
                2 -> {
                    btnTitle = getString(R.string.playback_speed_1)
                    selectedSpeed = 1f
                    isSelected = Config.instanceRef.playbackSpeed == selectedSpeed
                }
                3 -> {
                    btnTitle = getString(R.string.playback_speed_125)
                    selectedSpeed = 1.25f
                    isSelected = Config.instanceRef.playbackSpeed == selectedSpeed

                }
                4 -> {
                    btnTitle = getString(R.string.playback_speed_150)
                    selectedSpeed = 1.5f
                    isSelected = Config.instanceRef.playbackSpeed == selectedSpeed
                }
            }
            val inflatedView = View.inflate(this, R.layout.border_button, null)
            (inflatedView as Button).also { btnSelected = inflatedView }
            btnSelected.text = btnTitle
            btnSelected.textAlignment = View.TEXT_ALIGNMENT_VIEW_END

            if (isSelected) {
                val imgIcon = getDrawable(R.drawable.baseline_check_circle_24)
                // setCompoundDrawables draws with the drawable's existing bounds, so the 32 by 32
                // pixel box must be set first or the icon would not show.
                imgIcon?.setBounds(0, 0, 32, 32)
                btnSelected.setCompoundDrawables(imgIcon, null, null, null)
            }

            btnSelected.setOnClickListener {
                Config.instanceRef.playbackSpeed = selectedSpeed
                setResult(RESULT_OK)
                finish()
            }
            mContainer.addView(btnSelected)
        }
    }

    /**
     * Plays the fade transition on every close, including the one after a speed is picked.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    companion object {
        /**
         * Fixed request code kept with this screen; nothing in this class reads it.
         */
        const val REQUEST_CODE = 776644
    }
}
