/*
 * Shows a list of MoviePosterElement items as RecyclerView cells, all inflated from one layout,
 * with the poster image loaded through Glide and optional watch progress, ranking number and
 * episode label. The adapter holds the list and the display flags. onBindViewHolder passes each
 * element and those flags to the holder's bindPoster, which decides on every call which image view
 * is visible and how it is sized. Width, height and right margin are copied into each holder when
 * it is created, so later changes to the adapter's fields reach only holders created afterwards.
 * Taps are passed to the delegate with the bound element.
 */
package com.misazo.activity.mobile.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import com.misazo.activity.api.model.MoviePosterElement
import com.misazo.activity.util.MovieProgressUtil
import com.misazo.activity.util.ViewUtil

/**
 * posterWidth, posterHeight and marginRight are in dp, since the holder converts them with
 * convertDPToPixel, and 0 leaves the layout's own value.
 */
class MBPosterGridAdapter(
    var posterList: List<MoviePosterElement>,
    var delegate: MBPosterGridAdapterDelete,
    var posterWidth: Int = 0,
    var posterHeight: Int = 0,
    var marginRight: Int = 0,
    var shouldShowNumber: Boolean = false,
    var isLandscape: Boolean = false,
    var isTVShow: Boolean = false
) :
    RecyclerView.Adapter<MBPosterGridAdapter.MBPosterGridViewHolder>() {

    companion object {
        val TAG = "MBPosterGridAdapter"
    }

    /**
     * Every cell uses the same layout, and viewType is ignored, so landscape and portrait cells
     * differ only in what bindPoster shows or hides.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBPosterGridViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_mb_home_poster_item, parent, false)
        return MBPosterGridViewHolder(view, posterWidth, posterHeight, marginRight)
    }

    override fun getItemCount(): Int = posterList.size

    override fun onBindViewHolder(holder: MBPosterGridViewHolder, position: Int) {
        // Positions are shifted to start at 1 because 0 is kept to mean no number. For example,
        // position 0 gets "1" and position 9 gets "10".
        val number = if (shouldShowNumber) (position + 1) else 0
        holder.bindPoster(posterList[position], delegate, number, isLandscape, isTVShow)
    }

    class MBPosterGridViewHolder(
        itemView: View,
        var posterWidth: Int,
        var posterHeight: Int,
        var marginRight: Int = 0
    ) : RecyclerView.ViewHolder(itemView) {

        private val posterImageView =
            itemView.findViewById<ImageView>(R.id.cell_mb_home_poster_item_image_view)
        private val progressSection =
            itemView.findViewById<LinearLayout>(R.id.cell_mb_home_poster_item_progress_section)
        private val progressBar =
            itemView.findViewById<ProgressBar>(R.id.cell_mb_home_poster_item_progress_bar)
        private val progressTextView =
            itemView.findViewById<TextView>(R.id.cell_mb_home_poster_item_progress_text_view)
        private val numberTextView =
            itemView.findViewById<TextView>(R.id.cell_mb_home_poster_item_number_text_view)
        private val promoImageView =
            itemView.findViewById<ImageView>(R.id.cell_mb_home_promo_item_image_view)

        private val viewTVShowLinearLayout =
            itemView.findViewById<RelativeLayout>(R.id.cell_tv_poster_tvshow_relative_layout)
        private val episodesTextView =
            itemView.findViewById<TextView>(R.id.cell_tv_poster_episodes_text_view)
        private val latestEPTextView =
            itemView.findViewById<TextView>(R.id.cell_tv_poster_latest_ep_text_view)


        fun bindPoster(
            posterElement: MoviePosterElement,
            delegate: MBPosterGridAdapterDelete,
            number: Int = 0,
            isLandscape: Boolean,
            isTVShow: Boolean
        ) {
            // Both image views are set on every bind because holders are recycled and may still
            // show the other orientation's view.
            if (isLandscape) {
                posterImageView.visibility = View.GONE
                promoImageView.visibility = View.VISIBLE
                Glide.with(promoImageView).load(posterElement.posterUrl)
                    .placeholder(R.drawable.downward_black_gradient_full)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(promoImageView)

                // The episode label is only shown or hidden in the landscape branch. The portrait
                // branch does not touch it.
                if (isTVShow) {
                    viewTVShowLinearLayout.visibility = View.VISIBLE
                    latestEPTextView.text = "EP. ${posterElement.latest_ep}"
                } else {
                    viewTVShowLinearLayout.visibility = View.GONE
                }

            } else {
                promoImageView.visibility = View.GONE
                posterImageView.visibility = View.VISIBLE
                Glide.with(posterImageView).load(posterElement.posterUrl)
                    .placeholder(R.drawable.downward_black_gradient_full)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(posterImageView)
            }

            // The bar percentage and the remaining-minutes text both come from the same progress
            // value through MovieProgressUtil.
            if (posterElement.progress != null) {
                progressSection.visibility = View.VISIBLE
                progressBar.progress =
                    MovieProgressUtil.getProgressPercentageInt(posterElement.progress!!)
                progressTextView.text = MovieProgressUtil.getProgressRemainingMinutes(
                    posterImageView.context,
                    posterElement.progress!!
                )
            } else {
                progressSection.visibility = View.GONE
            }
            // Each bind sets a new listener over the old one, so a recycled cell reports the
            // element it now shows.
            this.itemView.setOnClickListener {
                delegate.onPosterClick(posterElement)
            }

            // Height is applied only when width is non-zero. The sized view is the one made
            // visible above.
            if (posterWidth != 0) {
                val sizedImageView = if (isLandscape) promoImageView else posterImageView
                sizedImageView.layoutParams.width =
                    ViewUtil.convertDPToPixel(sizedImageView.context, posterWidth)
                sizedImageView.layoutParams.height =
                    ViewUtil.convertDPToPixel(sizedImageView.context, posterHeight)
                sizedImageView.requestLayout()
            }

            if (marginRight != 0) {
                // Only the right margin is set. When marginRight is 0, the item view's existing
                // margins are left as they are.
                ViewUtil.setMargins(this.itemView, 0, 0, marginRight, 0)
            }

            // A number of 0 means no ranking number is shown
            if (number == 0) {
                // The text is cleared instead of the view being hidden, so a recycled cell does
                // not keep an earlier number.
                numberTextView.text = ""
            } else {
                numberTextView.text = number.toString()
            }
        }

    }
}
