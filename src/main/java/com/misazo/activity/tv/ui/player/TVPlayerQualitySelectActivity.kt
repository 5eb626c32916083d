/*
 * Lists playback height caps taken from the companion mFormatArrayList, which must be set before
 * launch, plus an auto entry. The row equal to the stored playbackMaxHeight gets a check icon.
 * Picking a different row saves its height to Config and returns RESULT_OK, while picking the
 * checked row returns RESULT_CANCELED without saving.
 */
package com.misazo.activity.tv.ui.player

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.media3.common.Format
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.ui.base.BaseActivity

class TVPlayerQualitySelectActivity : BaseActivity() {
    private lateinit var mContainer : LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_player_quality_select)
        setupUI()
    }

    private fun setupUI() {
        mContainer = findViewById(R.id.tv_quality_select_container)

        if (mFormatArrayList == null || mFormatArrayList!!.isEmpty()) {
            Toast.makeText(this, R.string.no_resolution_found, Toast.LENGTH_SHORT).show()
            return
        }

        // index 0 is the "auto" entry, the rest map to mFormatArrayList[i - 1]
        for (i in 0..mFormatArrayList!!.size) {
            val button = View.inflate(this, R.layout.border_button, null) as Button
            button.text = ""
            val height: Int
            val string: String
            val isCurrentResolution: Boolean

            if (i == 0) {
                string = getString(R.string.auto_resolution_select)
                // Int.MAX_VALUE is the height stored for auto, so the auto row is checked only
                // when the stored cap equals it.
                isCurrentResolution = Config.instanceRef.playbackMaxHeight == Int.MAX_VALUE
                height = Int.MAX_VALUE
            } else {
                val format = mFormatArrayList!![i - 1]
                string = format.height.toString()
                // Formats with equal heights each produce a button, and all of them are checked
                // together when that height is stored.
                isCurrentResolution = Config.instanceRef.playbackMaxHeight == format.height
                height = format.height
            }

            button.text = string
            button.textAlignment = View.TEXT_ALIGNMENT_VIEW_END

            // show check mark if current resolution
            if (isCurrentResolution) {
                val checkmark = getDrawable(R.drawable.baseline_check_circle_24)
                checkmark?.setBounds(0, 0, 32, 32)
                button.setCompoundDrawables(checkmark, null, null, null)
            }

            button.setOnClickListener {
                // For example, with 1080 stored, tapping 720 saves 720 and returns RESULT_OK,
                // while tapping 1080 again leaves the config untouched.
                if (!isCurrentResolution) {
                    val config = Config.getInstance(this)
                    config.playbackMaxHeight = height
                    config.savePersistence()

                    setResult(RESULT_OK)
                    finish()
                } else {
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }
            mContainer.addView(button)
        }

    }

    /**
     * Every close path, including both click outcomes, goes through this override, so the fade
     * animation is applied each time the screen closes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    companion object {
        const val REQUEST_CODE = 776645
        const val kFormatArray = "kFormatArray"
        var mFormatArrayList : ArrayList<Format>? = null
    }
}
