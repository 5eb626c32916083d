/*
 * Feeds a RecyclerView with one match cell for each entry of liveData.items. Each cell shows a
 * sport icon, the competition title, both teams, a play icon and the start date.
 * onCreateViewHolder inflates the cell, and the holder caches its child views. onBindViewHolder
 * passes each element, the delegate and the mIsLive flag to bindMatch. Because mIsLive is read at
 * bind time, changing it affects only rows bound afterwards.
 */
package com.misazo.activity.mobile.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import com.misazo.activity.api.model.SportHomeData
import com.misazo.activity.api.model.SportHomeElement
import com.misazo.activity.util.Utils

/**
 * mIsLive defaults to false and is shared by all rows. It does not change what is drawn, only the
 * flag sent to the delegate with a click.
 */
class MBSportLiveAdapter(val liveData: SportHomeData,
                         var delegate: MBSportLiveAdapterDelegate,
                         var mIsLive: Boolean = false
) :
    RecyclerView.Adapter<MBSportLiveAdapter.MBSportLiveViewHolder> () {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBSportLiveViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.cell_mb_sport_match, parent, false)
        return MBSportLiveViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // A null items list gives zero rows.
        return liveData.items?.size ?: 0
    }

    override fun onBindViewHolder(holder: MBSportLiveViewHolder, position: Int) {
        // A null entry skips binding, so a recycled holder would keep its previous match's views
        // and listener.
        val sportHomeElement = liveData.items?.get(position)
        sportHomeElement?.let{
            holder.bindMatch(sportHomeElement, delegate, mIsLive)
        }
    }

    class MBSportLiveViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        private val mCompetitionIconImageView: ImageView = itemView.findViewById(R.id.cell_mb_sport_match_sport_icon_image_view)
        private val mCompetitionNameTextView: TextView = itemView.findViewById(R.id.cell_mb_sport_match_competition_name_text_view)
        private val mHomeTeamNameTextView: TextView = itemView.findViewById(R.id.cell_mb_sport_match_home_team_name_text_view)
        private val mHomeTeamIconImageView: ImageView = itemView.findViewById(R.id.cell_mb_sport_match_home_team_icon_image_view)
        private val mAwayTeamNameTextView: TextView = itemView.findViewById(R.id.cell_mb_sport_match_away_team_name_text_view)
        private val mAwayTeamIconImageView: ImageView = itemView.findViewById(R.id.cell_mb_sport_match_away_team_icon_image_view)
        private val mPlayIconImageView: ImageView = itemView.findViewById(R.id.cell_mb_sport_match_play_icon_image_view)
        private val mDateTextView: TextView = itemView.findViewById(R.id.cell_mb_sport_match_date_text_view)

        fun bindMatch(sportHomeElement: SportHomeElement, delegate: MBSportLiveAdapterDelegate, isLive: Boolean) {

            // Both team icons fall back to the basketball drawable when the image is null or fails
            // to load, whatever the sport.
            Glide.with(mHomeTeamIconImageView)
                .load(sportHomeElement.home_team?.image)
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.drawable.ic_basketball)
                .into(mHomeTeamIconImageView)

            mHomeTeamNameTextView.text = sportHomeElement.home_team?.name

            Glide.with(mAwayTeamIconImageView)
                .load(sportHomeElement.away_team?.image)
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.drawable.ic_basketball)
                .into(mAwayTeamIconImageView)

            mAwayTeamNameTextView.text = sportHomeElement.away_team?.name


            // The comparison ignores case, so "Basketball" matches too. Any value other than
            // basketball or takraw gets the football icon.
            if (sportHomeElement.sport.equals("basketball", true)) {
                mCompetitionIconImageView.setImageDrawable(itemView.context.getDrawable(R.drawable.ic_basketball))
            }
            else if (sportHomeElement.sport.equals("takraw", true)) {
                mCompetitionIconImageView.setImageDrawable(itemView.context.getDrawable(R.drawable.ic_takraw))
            }
            else{
                mCompetitionIconImageView.setImageDrawable(itemView.context.getDrawable(R.drawable.ic_football))
            }

            mCompetitionNameTextView.text = sportHomeElement.competition?.title

            // Without a stream the cell stays clickable but does nothing
            if (sportHomeElement.stream_url.isNullOrEmpty()) {
                mPlayIconImageView.visibility = View.INVISIBLE
                // The empty listener replaces one a recycled view may still hold from a row with a
                // stream, so a tap here cannot open the earlier match.
                itemView.setOnClickListener { }
            }
            else{
                mPlayIconImageView.visibility = View.VISIBLE
                // Both the element and isLive are captured when the row is bound, so a later
                // change to mIsLive does not reach this listener until the row is rebound.
                itemView.setOnClickListener { delegate.onLiveMatchClicked(sportHomeElement, isLive) }
            }

            // A missing start time is passed as an empty string. Unlike the highlight cells, this
            // formatter is given no context.
            mDateTextView.text = Utils.formatExpireDate(sportHomeElement.start ?: "")

        }
    }
}
