/*
 * A Leanback Presenter that builds focusable SportHomeImageCardView cards and swaps their border
 * drawable as focus comes and goes. It binds MatchLiveNextData into those cards. A click sends the
 * match id to the delegate: onClickPlayer with "live" for a live match, otherwise onClick.
 * focusMatchId and requestFocus work as a one-shot: the first bound card whose id matches takes
 * focus and the flag clears, so later binds leave focus alone.
 */
package com.misazo.activity.tv.presenter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import com.misazo.activity.R
import com.misazo.data.config.util.AppLanguage
import com.misazo.player.data.model.sport.matchlive.next.MatchLiveNextData
import com.misazo.sport.presentation.tv.presenter.SportHomeImageCardView
import com.misazo.ui.model.sport.MatchContentType
import com.misazo.ui.util.datetime.DateTimeUtils

/**
 * The matches after the one that just ended: a live one opens its stream, any other its detail.
 * The card of focusMatchId takes the focus when requestFocus is set.
 */
class SportMatchNextPosterCardPresenter(
    var activity: Activity,
    var context: Context,
    var delegate: SportMatchNextPosterCardPresenterDelegate?,
    var width: Int,
    var height: Int,
    private var focusMatchId: Int,
    private var requestFocus: Boolean
) : Presenter() {

    class SportMatchNextViewHolder(view: View) : ViewHolder(view) {
        val cardView = view as SportHomeImageCardView
    }

    override fun onCreateViewHolder(parent: ViewGroup) = SportMatchNextViewHolder(SportHomeImageCardView(parent.context).apply {
        isFocusable = true
        isFocusableInTouchMode = true
        // Uses the presenter's context for the drawables, not parent.context.
        background = ContextCompat.getDrawable(context, R.drawable.focus_border)
        setOnFocusChangeListener { view, hasFocus ->
            view.background = ContextCompat.getDrawable(context, if (hasFocus) R.drawable.select_border else R.drawable.focus_border)
        }
    })

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        // Items of any other type are not bound.
        if (item !is MatchLiveNextData) return
        val cardView = (viewHolder as SportMatchNextViewHolder).cardView
        // Each bind replaces the layout params with FrameLayout ones, sized by the width and
        // height given to the presenter.
        cardView.layoutParams = FrameLayout.LayoutParams(width, height)
        Glide.with(cardView.mainImageView).load(item.thumbnailUrl).error(R.drawable.no_image).into(cardView.mainImageView)
        cardView.competitionTextView.text = item.competitionInfo?.name
        cardView.nameTextView.text = "${item.homeTeam?.name} vs ${item.awayTeam?.name}"
        cardView.timeTextView.text = item.matchDate?.let { DateTimeUtils.convertToDisplayDateTime(it, AppLanguage.deviceLanguage) }
        // isLive is captured per bind, so the click listener below uses this item's state.
        val isLive = item.getContentType() == MatchContentType.LIVE.nameValue
        cardView.liveTextView.visibility = if (isLive) View.VISIBLE else View.INVISIBLE
        cardView.setOnClickListener {
            // A missing id is sent as 0.
            if (isLive) delegate?.onClickPlayer(item.id ?: 0, "live") else delegate?.onClick(item.id ?: 0)
        }
        if (requestFocus && item.id == focusMatchId) {
            requestFocus = false
            // The request is posted so that it runs after the card is attached and laid out.
            cardView.post { cardView.requestFocus() }
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
