/*
 * Shows sub-profile avatar images as Leanback ImageCardViews of a fixed size and passes a click on
 * a card to the delegate. onCreateViewHolder builds the card and its focus behaviour.
 * onBindViewHolder loads the avatar URL into the card's main image through Glide, with a centre
 * crop and a cross-fade.
 */
package com.misazo.activity.tv.presenter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import com.misazo.activity.api.model.SubProfileAvatarElement

class SubProfileTemplateImagePresenter( var delegate : SubProfileTemplateImagePresenterDelegate, var width: Int = 100, var height : Int = 100 ) : androidx.leanback.widget.Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val parentContext = parent?.context
        val cardView =  ImageCardView(parent?.context)
        cardView.isFocusable = true
        cardView.background = parentContext?.getDrawable(R.drawable.focus_border)
        cardView.layoutParams = ViewGroup.LayoutParams(width, height)

        // The background switches to select_border while the card has focus and back to
        // focus_border when it loses focus, so the focused avatar is marked.
        cardView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                cardView.background = parentContext?.getDrawable(R.drawable.select_border)
            } else {
                cardView.background = parentContext?.getDrawable(R.drawable.focus_border)
            }
        }
        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val subProfileAvatarElement = (item as SubProfileAvatarElement)

        val imageCardView = (viewHolder?.view as ImageCardView)
        imageCardView.mainImageView.scaleType = ImageView.ScaleType.CENTER_CROP

        Glide.with(viewHolder?.view?.context!!)
            .load(subProfileAvatarElement.image_url)
            .centerCrop()
            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
            .into(imageCardView.mainImageView)
        // The main image gets the same width and height as the card, so with the defaults both are
        // 100 by 100 pixels.
        imageCardView.setMainImageDimensions(width, height)

        // The listener captures this bind's element; binding the card again replaces it with a
        // listener for the new element.
        imageCardView.setOnClickListener{
            delegate.onSelected(subProfileAvatarElement)
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }

}
