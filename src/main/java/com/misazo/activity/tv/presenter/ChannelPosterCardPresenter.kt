/*
 * Leanback presenter that turns each LiveHomeChannel into a focusable ChannelImageCardView of
 * width by height pixels. It loads the channel's image_url into the card with Glide using a
 * crossfade, and it swaps the card border as focus changes. It acts as the delegate of every card
 * it creates and forwards card selection to its own optional delegate as onChannelSelected. A
 * click on a bound card goes to onChannelClicked with the channel that card currently shows.
 */
package com.misazo.activity.tv.presenter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import com.misazo.activity.api.model.LiveHomeChannel
import com.misazo.activity.tv.customui.ChannelImageCardView
import com.misazo.activity.tv.customui.ChannelImageCardViewDelegate

class ChannelPosterCardPresenter(var activity: Activity, var width: Int, var height: Int, var delegate: ChannelPosterCardPresenterDelegate?) : Presenter(), ChannelImageCardViewDelegate {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView = ChannelImageCardView(activity)
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        cardView.background = activity.getDrawable(R.drawable.focus_border)
        // Registering the presenter as the card's delegate routes card selection events into
        // onChannelImageCardViewSelected below.
        cardView.delegate = this


        // Focus only toggles between two border drawables, and the unfocused one matches the
        // initial background set above.
        cardView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                cardView.background = activity.getDrawable(R.drawable.select_border)
            } else {
                cardView.background = activity.getDrawable(R.drawable.focus_border)
            }
        }

        return ChannelPosterViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val liveHomeChannel = item as LiveHomeChannel
        (viewHolder as ChannelPosterViewHolder).liveHomeChannel = item

        // New layout params are made on each bind, so a recycled card always takes this
        // presenter's width and height.
        val layoutParams = FrameLayout.LayoutParams(width, height)

        // The click listener is replaced on each bind, so a recycled card reports the channel it
        // now shows rather than an earlier one.
        viewHolder.cardView.setOnClickListener(View.OnClickListener {
            if (delegate != null) {
                delegate?.onChannelClicked(item)
            }
        })
        viewHolder.cardView.liveHomeChannel = item
        viewHolder.cardView.layoutParams = layoutParams
        // Load the poster image
        // Load the image using Glide
        Glide.with(activity).load(
            liveHomeChannel.image_url)
            .transition(DrawableTransitionOptions.withCrossFade()) // for smooth transition
            .into(viewHolder.cardView.mainImageView)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }

    /**
     * The cast in init means this holder accepts only ChannelImageCardView views, which matches
     * what onCreateViewHolder creates.
     */
    class ChannelPosterViewHolder(view: View) : ViewHolder(view) {
        val cardView: ChannelImageCardView
        init {
            cardView = view as ChannelImageCardView
        }
        var liveHomeChannel: LiveHomeChannel? = null
    }

    override  fun onChannelImageCardViewSelected(liveHomeChannel: LiveHomeChannel) {
        if (delegate != null) {
            delegate?.onChannelSelected(liveHomeChannel)
        }
    }

}
