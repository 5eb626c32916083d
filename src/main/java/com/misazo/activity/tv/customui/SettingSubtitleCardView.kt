/*
 * A TV settings card that shows one subtitle option as text. It draws no border of its own when
 * selected. When deselected, it cancels the attached background manager's timer and clears any
 * background set on the card.
 */
package com.misazo.activity.tv.customui

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.misazo.activity.R
import timber.log.Timber

class SettingSubtitleCardView(context: Context) : FrameLayout(context) {
    val TAG = "SettingSubtitleCardView"
    lateinit var settingSubtitleTextView: TextView
    var glideBackgroundManager: GlideBackgroundManager? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.cell_tv_setting_sebtitle, this, true)
        settingSubtitleTextView = findViewById(R.id.cell_tv_setting_subtitle_text_view)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        Timber.d("I got selected  : $selected")
        // Only deselection is handled here, and selection just records the state through super.
        if (!selected) {
            glideBackgroundManager?.cancelTimer()
            background = null
        }
    }
}
