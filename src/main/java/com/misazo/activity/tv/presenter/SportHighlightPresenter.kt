/*
 * Shows sport highlights as fixed-size, focusable cards in a Leanback row. onCreateViewHolder
 * inflates the cell, and HighLightViewHolder looks up its views once. onBindViewHolder fills those
 * views from a SportHomeElement, loading the banner and both team images through Glide with centre
 * cropping. Clicks reach the delegate only for elements that have a stream URL.
 */
package com.misazo.activity.tv.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.leanback.widget.Presenter

import com.bumptech.glide.Glide
import com.misazo.activity.R
import com.misazo.activity.api.model.SportHomeElement
import com.misazo.activity.util.Utils

/**
 * width and height are in pixels and default to 100 by 100; every card this presenter creates gets
 * that size.
 */
class SportHighlightPresenter(var context: Context, var sportHighlightPresenterDelegate: SportHighlightPresenterDelegate, var width: Int = 100, var height: Int = 100 ) :
    Presenter() {
    class HighLightViewHolder(view: View) : ViewHolder(view) {

        /**
         * Set on every bind; the click handler reads it from here at click time, so a recycled
         * view reports the element it now shows.
         */
        var sportHomeElement: SportHomeElement? = null
        var bgImageView : ImageView = view.findViewById(R.id.cell_mb_sport_highlight_image_view)
        var homeTeamImageView : ImageView = view.findViewById(R.id.cell_mb_sport_highlight_home_team_image_view)
        var homeTeamNameTextView : TextView = view.findViewById(R.id.cell_mb_sport_highlight_home_team_name_text_view)
        var matchDateTextView : TextView = view.findViewById(R.id.cell_mb_sport_highlight_date_text_view)
        var awayTeamImageView : ImageView = view.findViewById(R.id.cell_mb_sport_highlight_away_team_image_view)
        var awayTeamNameTextView : TextView = view.findViewById(R.id.cell_mb_sport_highlight_away_team_name_text_view)
        var titleTextView : TextView = view.findViewById(R.id.cell_mb_sport_highlight_title_text_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val inflater = LayoutInflater.from(parent?.context!!)
        // Inflating with a null root drops the root's layout attributes, which is why the size is
        // set by hand on the next line.
        val view = inflater.inflate(R.layout.cell_mb_sport_highlight, null, false)

        view.layoutParams = ViewGroup.LayoutParams(width, height)
        view.isFocusable = true
        view.isFocusableInTouchMode = true;
        view.background = context.getDrawable(R.drawable.focus_border)
        return HighLightViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val sportHomeElement : SportHomeElement = item as SportHomeElement

        val viewHolder = (viewHolder as HighLightViewHolder)
        viewHolder.sportHomeElement = sportHomeElement

        //Competition
        Glide.with(context).load(sportHomeElement.competition?.large_banner).centerCrop().into(viewHolder.bgImageView)

        Glide.with(context).load(sportHomeElement.home_team?.image).centerCrop().into(viewHolder.homeTeamImageView)
        viewHolder.homeTeamNameTextView.text = sportHomeElement?.home_team?.name
        Glide.with(context).load(sportHomeElement.away_team?.image).centerCrop().into(viewHolder.awayTeamImageView)
        viewHolder.awayTeamNameTextView.text = sportHomeElement?.away_team?.name
        // A missing start time is passed on as an empty string rather than null.
        viewHolder.matchDateTextView.text = Utils.formatEasyDate(context,sportHomeElement.start?: "")
        viewHolder.titleTextView.text =  sportHomeElement?.competition?.title ?: ""

        // A no-op listener replaces any handler left from an earlier bind, so a recycled card
        // without a stream does not call the delegate.
        if (sportHomeElement.stream_url.isNullOrEmpty()) {
            viewHolder.view.setOnClickListener( { })
        } else {
            viewHolder.view.setOnClickListener( {
                sportHighlightPresenterDelegate.onHighlightSelected(viewHolder.sportHomeElement)
            })

        }

    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }
}
