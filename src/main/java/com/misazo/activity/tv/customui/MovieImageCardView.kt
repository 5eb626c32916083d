/*
 * Displays one poster card in a TV grid: it inflates the poster cell layout into itself and keeps
 * references to the child views for callers to fill in. Selection drives its behaviour: a selected
 * card gets a border drawable and may ask the shared GlideBackgroundManager for a delayed
 * background update, while deselection clears the border and cancels that manager's timer. Callers
 * set glideBackgroundManager, movieElement, isPeople and moreDetail before the card can be
 * selected.
 */
package com.misazo.activity.tv.customui

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.misazo.activity.R
import com.misazo.activity.api.model.MoreDetail
import com.misazo.activity.api.model.MovieElement
import timber.log.Timber

class MovieImageCardView (context: Context) : FrameLayout(context) {
    val TAG = "MovieImageCardView"

    lateinit var vipImageView: ImageView

    lateinit var liveTextView: TextView
    lateinit var sportLiveImageView: ImageView
    lateinit var competitionTextView: TextView
    var isSportLive: Boolean = false

    lateinit var nameTextView: TextView
    lateinit var timeTextView: TextView

    lateinit var viewSportLiveRelativeLayout: RelativeLayout
    lateinit var mainImageView: ImageView
    lateinit var numberTextView: TextView
    lateinit var viewMoreLinearLayout: LinearLayout
    lateinit var viewMoreImageView: ImageView

    lateinit var viewShortClipsRelativeLayout: RelativeLayout
    lateinit var shortclipTitleTextView: TextView
    lateinit var viewTVShowLinearLayout: LinearLayout
    private lateinit var episodesTextView: TextView
    lateinit var latestEPTextView: TextView
    lateinit var viewCircularLinearLayout: LinearLayout
    lateinit var circularImageView: ImageView
    lateinit var circularTextView: TextView

    /**
     * When null, selecting the card only toggles the border.
     */
    var glideBackgroundManager: GlideBackgroundManager? = null
    var movieElement: MovieElement? = null
    /**
     * True skips the background update on selection.
     */
    var isPeople: Boolean = false
    /**
     * A non-null value also skips the background update on selection.
     */
    var moreDetail: MoreDetail? = null

    /**
     * Runs on every selection change, so each focus move between cards triggers either an update
     * request or a cancel.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        Timber.d("I got selected  : $selected more : $moreDetail")
        if(selected) {
            // All three conditions must hold. In that case movieElement must already be set,
            // because the !! on the next call throws a NullPointerException if it is null.
            if (glideBackgroundManager != null && moreDetail == null && !isPeople) {
                Timber.d("Calling on selected callback")
                glideBackgroundManager?.updateBackgroundWithDelay(movieElement!!)
            }
            background = ContextCompat.getDrawable(context, R.drawable.select_border)
        } else {
            // Runs on every deselection, even when no update was requested for this card.
            glideBackgroundManager?.cancelTimer()
            background = null
        }
    }

    init {
        // Inflation must come before bindViews, because attaching to this view is what lets its
        // findViewById calls find the cell's children.
        LayoutInflater.from(context).inflate(R.layout.cell_tv_poster, this, true)

        bindViews()

    }
    private fun bindViews() {
        mainImageView = findViewById(R.id.cell_tv_poster_image_view)
        numberTextView = findViewById(R.id.cell_tv_poster_number_text_view)
        viewMoreLinearLayout = findViewById(R.id.cell_tv_poster_viewmore_linear_layout)
        viewMoreImageView = findViewById(R.id.cell_tv_poster_viewmore_image_view)
        viewTVShowLinearLayout = findViewById(R.id.cell_tv_poster_tvshow_linear_layout)
        episodesTextView = findViewById(R.id.cell_tv_poster_episodes_text_view)
        latestEPTextView = findViewById(R.id.cell_tv_poster_latest_ep_text_view)
        viewCircularLinearLayout = findViewById(R.id.cell_tv_poster_circular_linear_layout)
        circularImageView = findViewById(R.id.cell_tv_poster_circular_image_view)
        circularTextView = findViewById(R.id.cell_tv_poster_circular_title_text_view)
        // The number label starts empty, so a card that is never given a number shows no text.
        numberTextView.text = ""

        viewShortClipsRelativeLayout = findViewById(R.id.cell_tv_poster_shortclips_linear_layout)
        shortclipTitleTextView = findViewById(R.id.cell_shortclip_title_text_view)

        viewSportLiveRelativeLayout = findViewById(R.id.cell_tv_poster_sport_live_linear_layout)
        sportLiveImageView = findViewById(R.id.cell_tv_poster_sport_live_image_view)
        liveTextView = findViewById(R.id.cell_tv_live_text_view)
        competitionTextView = findViewById(R.id.cell_tv_competition_text_view)
        nameTextView = findViewById(R.id.cell_tv_name_text_view)
        timeTextView = findViewById(R.id.cell_tv_time_text_view)
        vipImageView = findViewById(R.id.cell_tv_vip_image_view)
    }
}
