/*
 * Feeds a RecyclerView with one highlight cell for each entry of highLightData.items. Each cell
 * shows a competition banner and title, both teams' icons and names, and the match start date.
 * onCreateViewHolder inflates the cell layout, and the view holder looks up its child views once.
 * onBindViewHolder then hands the element at each position to bindHighLight, which fills those
 * views and sends taps to the delegate.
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

class MBSportHighlightAdapter(val highLightData: SportHomeData,
                              var delegate: MBSportHighlightAdapterDelegate
) :
    RecyclerView.Adapter<MBSportHighlightAdapter.MBSportHighlightViewHolder> () {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBSportHighlightViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.cell_mb_sport_highlight, parent, false)
        return MBSportHighlightViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // A null items list gives zero rows, so onBindViewHolder is never called.
        return highLightData.items?.size ?: 0
    }

    override fun onBindViewHolder(holder: MBSportHighlightViewHolder, position: Int) {
        // Position is always below the count returned above. A null entry inside the list skips
        // binding, so the holder keeps whatever it showed for its previous element.
        val sportHomeElement = highLightData.items?.get(position)
        sportHomeElement?.let{
            holder.bindHighLight(sportHomeElement, delegate)
        }
    }

    class MBSportHighlightViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        private val mImageView: ImageView = itemView.findViewById(R.id.cell_mb_sport_highlight_image_view)
        private val mTitleTextView: TextView = itemView.findViewById(R.id.cell_mb_sport_highlight_title_text_view)
        private val mHomeTeamIconImageView: ImageView = itemView.findViewById(R.id.cell_mb_sport_highlight_home_team_image_view)
        private val mHomeTeamNameTextView: TextView = itemView.findViewById(R.id.cell_mb_sport_highlight_home_team_name_text_view)
        private val mAwayTeamIconImageView: ImageView = itemView.findViewById(R.id.cell_mb_sport_highlight_away_team_image_view)
        private val mAwayTeamNameTextView: TextView = itemView.findViewById(R.id.cell_mb_sport_highlight_away_team_name_text_view)
        private val mMatchDateTextView: TextView = itemView.findViewById(R.id.cell_mb_sport_highlight_date_text_view)

        /**
         * Each call rewrites every view and the click listener, so a recycled holder keeps nothing
         * from the element it showed before.
         */
        fun bindHighLight(sportHomeElement: SportHomeElement, delegate: MBSportHighlightAdapterDelegate) {
            // Glide ties the request to the target view, so a new load replaces any load still
            // pending for an earlier element. The error drawable appears when the banner is null
            // or fails to load.
            Glide.with(mImageView)
                .load(sportHomeElement.competition?.small_banner)
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.drawable.downward_black_gradient)
                .centerCrop()
                .into(mImageView)

            mTitleTextView.text = sportHomeElement.competition?.title

            Glide.with(mHomeTeamIconImageView)
                .load(sportHomeElement.home_team?.image)
                .transition(DrawableTransitionOptions.withCrossFade())
                .centerCrop()
                .into(mHomeTeamIconImageView)

            mHomeTeamNameTextView.text = sportHomeElement.home_team?.name

            Glide.with(mAwayTeamIconImageView)
                .load(sportHomeElement.away_team?.image)
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.drawable.downward_black_gradient_full)
                .centerCrop()
                .into(mAwayTeamIconImageView)

            mAwayTeamNameTextView.text = sportHomeElement.away_team?.name

            // A missing start time is passed as an empty string rather than null, and
            // Utils.formatEasyDate decides how that is shown.
            mMatchDateTextView.text = Utils.formatEasyDate(itemView.context, sportHomeElement.start ?: "")

            // The listener captures this element, so a tap reports the element bound here without
            // looking it up again by position.
            itemView.setOnClickListener { delegate.onHighlightElementClicked(sportHomeElement) }
        }
    }
}
