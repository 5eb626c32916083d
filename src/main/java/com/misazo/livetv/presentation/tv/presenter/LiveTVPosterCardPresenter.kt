/*
 * Leanback presenter that builds focusable poster cards and binds channels to them at a fixed
 * width and height. Focus switches the card between the plain focus border and the orange border.
 * Binding loads the channel image through Glide with a cross-fade, shows the crown only for
 * channels that are not allowed, and sends clicks to the optional delegate.
 */
package com.misazo.livetv.presentation.tv.presenter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.livetv.R
import com.misazo.livetv.domain.model.LiveTVHomeUiModel

import timber.log.Timber

class LiveTVPosterCardPresenter(
    var activity: Activity,
    var width: Int,
    var height: Int,
    var delegate: LiveTVPosterCardPresenterDelegate?
): Presenter() {

    class ChannelPosterViewHolder(view: View): ViewHolder(view) {
        /**
         * This cast works because onCreateViewHolder always passes a LiveTVImageCardView; any
         * other view would throw ClassCastException.
         */
        val cardView = view as LiveTVImageCardView
        var liveHomeChannel: LiveTVHomeUiModel? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView = LiveTVImageCardView(activity)

        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        cardView.background = ContextCompat.getDrawable(activity, R.drawable.focus_border)

        cardView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                Timber.d("Channel image card view set hasFocus")
                cardView.background = null
                cardView.background = ContextCompat.getDrawable(activity, R.drawable.select_border_orange)
            } else {
                Timber.d("Channel image card view set not hasFocus")
                cardView.background = null
                cardView.background = ContextCompat.getDrawable(activity, R.drawable.focus_border)
            }
        }

        return ChannelPosterViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        // Items must be LiveTVHomeUiModel; any other type, or null, throws on these casts.
        val homeChannel = item as LiveTVHomeUiModel
        val itemViewHolder = viewHolder as ChannelPosterViewHolder
        itemViewHolder.liveHomeChannel = homeChannel
        val lp = FrameLayout.LayoutParams(
            width, height
        )

        // The listener is replaced on every bind, so a recycled card reports only its current
        // channel. With no delegate, clicks do nothing.
        itemViewHolder.cardView.setOnClickListener {
            delegate?.onClicked(homeChannel)
        }

        itemViewHolder.cardView.liveHomeChannel = homeChannel
        itemViewHolder.cardView.layoutParams = lp
        Timber.d("Channel image card view set homeChannel : " + homeChannel)

        Glide.with(itemViewHolder.cardView.mainImageView).load(homeChannel.imageUrl).transition(
            DrawableTransitionOptions.withCrossFade()).into(itemViewHolder.cardView.mainImageView)

        // Visibility is set in both branches because a recycled card otherwise keeps the crown
        // state of its previous channel.
        if (homeChannel.isAllow) {
            itemViewHolder.cardView.crownImageView.visibility = View.GONE
        } else {
            itemViewHolder.cardView.crownImageView.visibility = View.VISIBLE
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }

}
