/*
 * Binds episode items into fixed-size leanback cards showing a thumbnail, episode number, title
 * and a watch-progress bar. What a click does depends on availability. Available episodes open on
 * click: the element goes to the delegate when one is set, otherwise the episode's streams are
 * written to ProductElementCache and TVPlayerActivity is started with ids, title, the episode list
 * JSON and any resume position. Unavailable episodes show a "coming" date as their title, get a
 * dimming overlay and do nothing on click.
 */
package com.misazo.activity.tv.presenter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import com.misazo.activity.R
import com.misazo.activity.api.model.EpisodeElement
import com.misazo.activity.tv.ui.TVPlayerActivity
import com.misazo.activity.tv.ui.TVPlayerActivityMode
import com.misazo.activity.util.ProductElementCache
import com.misazo.activity.util.Utils
import com.google.gson.Gson
import timber.log.Timber

/**
 * productId and episodeElementListJsonString are only read when a click starts the player activity
 * directly; width and height are the pixel size given to every card.
 */
class EpisodePresenter(
    var context: Context,
    var episodePresenterDelegate: EpisodePresenterDelegate?,
    var productId: Int,
    var episodeElementListJsonString: String?,
    var width: Int = 100,
    var height: Int = 100
) : Presenter() {

    companion object {
        private const val TAG = "EpisodePresenter"
    }

    /**
     * Each child view is looked up once per holder, and episodeElement records the item currently
     * bound.
     */
    class EpisodeViewHolder(view: View) : ViewHolder(view) {
        var episodeElement: EpisodeElement? = null
        var episodeBackgroundImageView: ImageView = view.findViewById(R.id.cell_tv_episode_background_image_view)
        var episodeNumberTextView: TextView = view.findViewById(R.id.cell_tv_episode_number_text_view)
        var episodeTitleTextView: TextView = view.findViewById(R.id.cell_tv_episode_title_text_view)
        var episodeDescriptionTextView: TextView = view.findViewById(R.id.cell_tv_episode_description_text_view)
        var episodeProgressBar: ProgressBar = view.findViewById(R.id.cell_tv_episode_progress_bar)
        var episodeDurationTextView: TextView = view.findViewById(R.id.cell_tv_episode_duration_text_view)
        var fadeImageView: ImageView = view.findViewById(R.id.cell_tv_episode_fade_image_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup?): EpisodeViewHolder {
        // Inflating with a null root drops the layout root's own size attributes, so the card size
        // is set explicitly just below.
        val cardView = LayoutInflater.from(parent?.context!!).inflate(
            R.layout.cell_tv_episode, null, false
        )
        cardView.layoutParams = ViewGroup.LayoutParams(width, height)
        // Focusable views let the D-pad move onto the card and trigger its click listener.
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        // 포커스 효과를 위한 백그라운드 설정
        cardView.background = context.getDrawable(R.drawable.focus_border)

        return EpisodeViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?){
        // The item must be an EpisodeElement; any other type throws ClassCastException here.
        val episodeElement: EpisodeElement = item as EpisodeElement
        (viewHolder as EpisodeViewHolder).episodeElement = episodeElement

        Glide.with(context).load(episodeElement.thumbnail).into(viewHolder.episodeBackgroundImageView)
        viewHolder.episodeNumberTextView.text = episodeElement.episode.toString()

        if (episodeElement.progress != null) {
            viewHolder.episodeProgressBar.visibility = View.VISIBLE
            // The percentage is second / duration * 100, truncated; for example, 300 of 1200
            // seconds gives 0.25 * 100 = 25. Both fields are non-null asserted.
            viewHolder.episodeProgressBar.progress =
                ((episodeElement.progress!!.second!!.toDouble() / episodeElement.progress!!.duration!!.toDouble()) * 100).toInt()
        } else {
            // Hiding the bar explicitly keeps a recycled card from showing the previous episode's
            // progress.
            viewHolder.episodeProgressBar.visibility = View.GONE
        }

        viewHolder.episodeTitleTextView.text = episodeElement.title
        // Description and duration are blanked on every bind so reused holders carry no stale
        // text.
        viewHolder.episodeDescriptionTextView.text = ""
        viewHolder.episodeDurationTextView.text = ""

        // An episode is clickable only when availability is present and its status is true.
        if (episodeElement.availability != null && episodeElement.availability!!.status) {
            viewHolder.view.setOnClickListener { openEpisode(episodeElement) }
            viewHolder.fadeImageView.setImageDrawable(ContextCompat.getDrawable(viewHolder.view.context, R.drawable.top_to_bottom_black_gradient))
        } else {
            // The no-op listener replaces any handler left over from an earlier, available episode
            // bound to this view.
            viewHolder.view.setOnClickListener {}
            // When availability or its start is null, an empty string is passed to the date
            // formatter.
            val comingDate = viewHolder.view.context.getString(R.string.coming) + " " + Utils.formatExpireDate(
                episodeElement.availability?.start ?: ""
            )
            viewHolder.episodeTitleTextView.text = comingDate
            viewHolder.fadeImageView.setImageDrawable(ColorDrawable(ContextCompat.getColor(viewHolder.view.context, R.color.transparent_black)))
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }

    /**
     * A delegate takes priority, and the activity is started only when no delegate is set.
     */
    private fun openEpisode(episodeElement: EpisodeElement) {
        if (episodePresenterDelegate != null) {
            Timber.d("Calling presenter delegate : $episodeElement")
            episodePresenterDelegate?.onEpisodeSelect(episodeElement)
        } else {
            Timber.d("Presenter delegate is null, starting activity")

            val intent = Intent(context, TVPlayerActivity::class.java).apply {
                // Streams go through ProductElementCache instead of the intent, so the cache is
                // written before startActivity runs.
                val streamDataString = Gson().toJson(episodeElement.streams)
                ProductElementCache.streamDataString = streamDataString
                putExtra("kMode", TVPlayerActivityMode.SerieMode)
                putExtra("kProductId", productId)
                putExtra("kEpisodeId", episodeElement.id)
                putExtra("kPlayingTitle", episodeElement.title)
                putExtra("kEpisodeElementListJsonString", episodeElementListJsonString)
                if (episodeElement.progress != null) {
                    // Resume position is converted from seconds to milliseconds; for example, 95
                    // becomes 95000.
                    val playbackPositionMillis = episodeElement.progress!!.second!!.toLong() * 1000
                    putExtra("kPlaybackPosition", playbackPositionMillis)
                }
            }
            context.startActivity(intent)
        }
    }
}
