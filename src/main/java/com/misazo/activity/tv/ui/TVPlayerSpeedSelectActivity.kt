/*
 * Offers five fixed playback speeds from 0.5x to 1.5x and ticks the one equal to Config's current
 * speed. A click writes the chosen speed to Config, returns RESULT_OK and closes with a fade.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import com.misazo.activity.Config
import com.misazo.activity.R

class TVPlayerSpeedSelectActivity : Activity() {

    companion object {
        const val REQUEST_CODE = 776644
    }

    private lateinit var mContainer : LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_player_speed_select)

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
        mContainer = findViewById(R.id.tv_speed_select_container)

        // The index fixes the list order: 0.5, 0.75, 1.0, 1.25, then 1.5.
        repeat(5) { index ->
            val button = (View.inflate(this, R.layout.border_button, null) as Button).apply {
                text = ""
            }
            var text = ""
            // Starts ticked and any mismatch clears it, so only a button whose speed equals the
            // stored value exactly keeps its tick; a stored 1.1 would tick none.
            var isTicked = true
            // The default of 1.0 is always overwritten, since every index from 0 to 4 has its own
            // branch.
            var selectedSpeed : Float = 1.0f
            when (index) {
                0 -> {
                    text = getString(R.string.playback_speed_05)
                    selectedSpeed = 0.5f
                    if (Config.instanceRef.playbackSpeed != 0.5f) {
                        isTicked = false
                    }
                }
                1 -> {
                    text = getString(R.string.playback_speed_075)
                    selectedSpeed = 0.75f
                    if (Config.instanceRef.playbackSpeed != 0.75f) {
                        isTicked = false
                    }
                }
                2 -> {
                    text = getString(R.string.playback_speed_1)
                    selectedSpeed = 1.0f
                    if (Config.instanceRef.playbackSpeed != 1.0f) {
                        isTicked = false
                    }
                }
                3 -> {
                    text = getString(R.string.playback_speed_125)
                    selectedSpeed = 1.25f
                    if (Config.instanceRef.playbackSpeed != 1.25f) {
                        isTicked = false
                    }
                }
                4 -> {
                    text = getString(R.string.playback_speed_150)
                    selectedSpeed = 1.5f
                    if (Config.instanceRef.playbackSpeed != 1.5f) {
                        isTicked = false
                    }
                }
            }
            button.text = text
            button.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
            if (isTicked) {
                val drawable = getDrawable(R.drawable.baseline_check_circle_24)
                // Bounds are set explicitly because setCompoundDrawables draws with the drawable's
                // existing bounds.
                drawable?.setBounds(0, 0, 32, 32)
                button.setCompoundDrawables(drawable, null, null, null)
            }
            button.setOnClickListener {
                // save to config and close activity
                Config.instanceRef.playbackSpeed = selectedSpeed
                setResult(RESULT_OK)
                finish()
            }
            mContainer.addView(button)
        }


    }
}
