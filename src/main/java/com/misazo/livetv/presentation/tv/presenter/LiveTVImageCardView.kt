/*
 * Inflates the poster cell layout into this frame and keeps references to its main and crown image
 * views and to the bound channel. The selected state switches an orange border background on or
 * off.
 */
package com.misazo.livetv.presentation.tv.presenter

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.misazo.livetv.R
import com.misazo.livetv.domain.model.LiveTVHomeUiModel

import timber.log.Timber

class LiveTVImageCardView(context: Context) : FrameLayout(context) {

    lateinit var mainImageView: ImageView
    lateinit var crownImageView: ImageView
    var liveHomeChannel: LiveTVHomeUiModel? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.cell_live_tv_poster, this, true)
        mainImageView = findViewById(R.id.cell_tv_poster_image_view)
        crownImageView = findViewById(R.id.cell_tv_live_tv_crown_image_view)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        Timber.d("Channel image card view set selected : " + selected)
        // Deselecting sets the background to null instead of restoring an earlier drawable, so any
        // border set from outside is cleared.
        if (selected) {
            background = ContextCompat.getDrawable(context, R.drawable.select_border_orange)
        } else {
            background = null
        }
    }


}
