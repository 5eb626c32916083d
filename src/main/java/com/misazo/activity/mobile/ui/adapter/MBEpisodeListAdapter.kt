/*
 * Shows a list of episodes in RecyclerView cells and reports taps on available episodes to a
 * delegate. onCreateViewHolder inflates one of two cell layouts chosen by mode. onBindViewHolder
 * passes the item, the delegate and currentEpisodeId to the holder's bindEpisode, which fills the
 * thumbnail, title, progress, duration, play icon and audio badges. The adapter reads episodeList,
 * mode and currentEpisodeId each time it is called and never calls a notify method, so the caller
 * must refresh it after changing them. Holders are recycled, so bindEpisode sets each visibility
 * and click listener in both branches to clear whatever the previous item left behind.
 */
package com.misazo.activity.mobile.ui.adapter

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import com.misazo.activity.api.model.EpisodeElement
import com.misazo.activity.util.MovieProgressUtil
import com.misazo.activity.util.Utils

/**
 * All four properties are public vars; mode is only read when a holder is created, while the other
 * three are read on every bind.
 */
class MBEpisodeListAdapter constructor(
    var episodeList : MutableList<EpisodeElement>,
    var delegate: MBEpisodeListAdapterDelegate,
    var mode : MBEpisodeListAdapterMode = MBEpisodeListAdapterMode.Vertical,
    var currentEpisodeId : Int
) : RecyclerView.Adapter<MBEpisodeListAdapter.MBEpisodeViewHolder>() {

    companion object {
        private const val TAG = "MBEpisodeListAdapter"
        fun getTAG() : String { return TAG }
    }
    /**
     * Looks up the cell's views once at creation, and bindEpisode rewrites them for whichever
     * episode the recycled holder now shows.
     */
    class MBEpisodeViewHolder constructor(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        private val backgroundImageView : ImageView = itemView.findViewById(R.id.cell_mb_episode_thumbnail_image_view)
        private val episodeProgressBar : ProgressBar = itemView.findViewById(R.id.cell_mb_episode_progress_bar)
        private val episodeName : TextView = itemView.findViewById(R.id.cell_mb_episode_name_text_view)
        private val episodeDurationTextView : TextView = itemView.findViewById(R.id.cell_mb_episode_duration_text_view)
        /**
         * These three are nullable and used with ?. so binding still works on a layout without
         * them; findViewById returns null when the id is missing from the inflated layout.
         */
        private val episodePlayIcon : ImageView? = itemView.findViewById(R.id.cell_mb_episode_play_icon_image_view)
        private val episodeOriginalAudio : TextView? = itemView.findViewById(R.id.cell_mb_episode_original_audio_text_view)
        private val episodeTHAudio : TextView? = itemView.findViewById(R.id.cell_mb_episode_th_audio_text_view)

        fun bindEpisode(
            episodeElement : EpisodeElement,
            delegate : MBEpisodeListAdapterDelegate,
            currentEpisodeId : Int
        ) {
            // Glide ties the request to the target view, so loading into a recycled holder
            // replaces the earlier request, and the gradient placeholder shows until the
            // cross-fade.
            Glide.with(backgroundImageView)
                .load(episodeElement.thumbnail)
                .placeholder(R.drawable.downward_black_gradient_full)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(backgroundImageView)
            episodeName.text = episodeElement.title

            // Episode Progress Bar
            episodeElement.progress?.let {
                episodeProgressBar.visibility = View.VISIBLE
                // A null progress hides the bar in the run branch below, so a recycled cell never
                // keeps another episode's progress.
                episodeProgressBar.progress = MovieProgressUtil.getProgressPercentageInt(it)
            } ?: run {
                episodeProgressBar.visibility = View.GONE
            }

            // Duration Text
            episodeDurationTextView.text = "${episodeElement.duration} " + itemView.context.getString(R.string.Minutes)

            // Hide the play icon on the episode that is playing
            if(currentEpisodeId != episodeElement.id) {
                episodePlayIcon?.visibility = View.VISIBLE
            }else {
                episodePlayIcon?.visibility = View.GONE
            }

            // Availability
            if (episodeElement.availability?.status == true) {
                itemView.setOnClickListener {
                    delegate.onEpisodeSelect(episodeElement)
                }

                // Display Icon
                episodePlayIcon?.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.baseline_play_circle_outline_24))
                episodePlayIcon?.background = ContextCompat.getDrawable(itemView.context, R.drawable.top_to_bottom_black_gradient)

            }else {
                // Unavailable episodes get no icon image and a transparent_black background.
                episodePlayIcon?.setImageDrawable(null)
                episodePlayIcon?.background = ColorDrawable(itemView.context.let{
                    ContextCompat.getColor(itemView.context, R.color.transparent_black) })

                // Set duration text to Coming Date
                episodeDurationTextView.text = itemView.context.getString(R.string.coming)+ " "+ Utils.formatExpireDate(episodeElement.availability?.start ?: "")
                // The empty listener replaces one set while an available episode was bound to this
                // holder, so taps no longer reach the delegate.
                itemView.setOnClickListener {
                }
            }

            // has original audio
            if (episodeElement.has_original_audio == true) {
                episodeOriginalAudio?.visibility = View.VISIBLE
            }else {
                episodeOriginalAudio?.visibility = View.GONE
            }

            // has th audio
            if (episodeElement.has_th_audio == true) {
                episodeTHAudio?.visibility = View.VISIBLE
            }else {
                episodeTHAudio?.visibility = View.GONE
            }
        }
    }

    /**
     * viewType is ignored; only mode picks the layout, so changing mode affects only holders
     * created afterwards.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBEpisodeViewHolder {
        if (mode == MBEpisodeListAdapterMode.Vertical) {
            return MBEpisodeViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.cell_mb_episode,
                    parent,
                    false
                )
            )
        }else {
            return MBEpisodeViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.cell_mb_episode_select,
                    parent,
                    false
                )
            )
        }
    }

    override fun getItemCount(): Int {
        return episodeList.size
    }

    override fun onBindViewHolder(holder: MBEpisodeViewHolder, position: Int) {
        holder.bindEpisode(
            this.episodeList[position],
            this.delegate,
            currentEpisodeId
        )
    }

}
