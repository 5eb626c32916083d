package com.misazo.activity.tv.customui

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.misazo.activity.R
import com.misazo.activity.api.model.LiveHomeChannel
import timber.log.Timber

class ChannelImageCardView(context: Context): FrameLayout(context) {

    var delegate: ChannelImageCardViewDelegate? = null
    var liveHomeChannel: LiveHomeChannel? = null

    lateinit var mainImageView: ImageView
    lateinit var numberTextView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.cell_tv_poster, this, true)

        mainImageView = findViewById(R.id.cell_tv_poster_image_view)
        numberTextView = findViewById(R.id.cell_tv_poster_number_text_view)
        // The number label starts blank until a caller fills it.
        numberTextView.text = ""
    }

    /**
     * The delegate is told on both select and deselect, and the flag itself is not passed on.
     * A card with no channel bound yet tells nothing.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        Timber.d("Channel image card view set selected : $selected")
        liveHomeChannel?.let { delegate?.onChannelImageCardViewSelected(it) }
    }
}
