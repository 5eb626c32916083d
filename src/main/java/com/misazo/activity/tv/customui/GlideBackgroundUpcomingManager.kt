/*
 * Debounces background, info and trailer updates as the user moves between upcoming items. Each
 * call to updateBackgroundWithDelay releases the fragment's player, stores the item and restarts
 * two timers. When the background timer fires, it loads the banner or poster through Glide and
 * fills the text views on the main thread. When the trailer timer fires, it reads the first HLS
 * auto link and either shows the static background or hands the URL to the fragment to set up its
 * player. Once cancelEveryting runs, all later update requests are ignored.
 */
package com.misazo.activity.tv.customui

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory
import com.misazo.activity.R
import com.misazo.activity.api.model.UpcomingData
import com.misazo.activity.tv.ui.TVUpcomingFragment
import com.misazo.activity.util.Utils
import com.google.android.exoplayer2.ui.PlayerView
import timber.log.Timber
import java.net.URI
import java.util.Timer
import java.util.TimerTask

class GlideBackgroundUpcomingManager(
        activity: Activity,
        TVUpcomingFragment: TVUpcomingFragment,
        imageView: ImageView,
        trailerPlayerView: PlayerView,
        titleTextView: TextView,
        descriptionTextView: TextView,
        typeTextView: TextView,
        yearTextView: TextView,
        durationTextView: TextView,
        comingTextView: TextView
) {
    val TAG = "GlideBackgroundManager"
    val BACKGROUND_UPDATE_DELAY: Long = 200
    /**
     * Starts at 200 ms, the same as the background delay. After the first UpdateTrailerTask runs
     * it becomes 2000 ms (200 × 10), so trailers for later selections wait longer than the
     * background does.
     */
    var trailerDelay = BACKGROUND_UPDATE_DELAY
    /**
     * Set only by cancelEveryting and never reset here, so after it is set
     * updateBackgroundWithDelay returns at once for the rest of this object's life.
     */
    var isCancelled = false
    /**
     * Timer tasks run on a Timer worker thread, so any view or fragment work they do is posted
     * through this main-looper handler.
     */
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * Class that implements a ResourceTransition that always does a cross fade
     * regardless of how the image was loaded
     */
    inner class DrawableAlwaysCrossFadeFactory : TransitionFactory<Drawable> {
        // One instance with a 300 ms duration is shared by every load, because build ignores its
        // data source and first-resource arguments.
        private val resourceTransition =
                DrawableCrossFadeTransition(300, true)

        override fun build(dataSource: DataSource, isFirstResource: Boolean): Transition<Drawable> {
            // Here we return the DrawableCrossFadeTransition which is set up
            // to always cross fade
            return resourceTransition
        }
    }

    private val alwaysCrossFadeTransition = DrawableAlwaysCrossFadeFactory()
    private var mActivity: Activity? = null
    private var mBackgroundTimer: Timer? = null

    var mBackgroundURI: URI? = null
    private var mTrailerTimer: Timer? = null
    var mMetrics = DisplayMetrics()
    private var mBackgroundImageView: ImageView? = null
    private var mMovieTitleTextView: TextView? = null
    private var mMovieDescriptionTextView: TextView? = null
    private var mMovieTypeTextView: TextView? = null
    private var mMovieYearTextView: TextView? = null
    private var mMovieDurationTextView: TextView? = null
    private var mMovieComingTextView: TextView? = null
    private var mUpcomingData: UpcomingData? = null
    private var mTVUpcomingFragment: TVUpcomingFragment? = null
    private var mPlayerView: PlayerView? = null

    init {
        mActivity = activity
        mTVUpcomingFragment = TVUpcomingFragment
        // Fills mMetrics with the default display's metrics once, at construction.
        activity.windowManager.defaultDisplay.getMetrics(mMetrics)
        mBackgroundImageView = imageView
        mPlayerView = trailerPlayerView
        mMovieComingTextView = comingTextView
        mMovieTitleTextView = titleTextView
        mMovieDescriptionTextView = descriptionTextView
        mMovieTypeTextView = typeTextView
        mMovieYearTextView = yearTextView
        mMovieDurationTextView = durationTextView
    }

    /**
     * Cancelling the previous timers before scheduling new ones is what debounces fast scrolling:
     * only an item that stays selected for the full delay gets loaded. A cancelled Timer cannot
     * schedule again, so fresh instances are created each time.
     */
    private fun startBackgroundTimer() {
        if (null != mBackgroundTimer) {
            Timber.d("Clearing old timer")
            mBackgroundTimer?.cancel()
        }
        Timber.d("Setting timer")
        mBackgroundTimer = Timer()
        mBackgroundTimer?.schedule(UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY)


        mTrailerTimer?.cancel()
        mTrailerTimer = Timer()
        mTrailerTimer?.schedule(UpdateTrailerTask(), trailerDelay)

    }

    /**
     * Unlike cancelTimer, this also blocks future updates and returns the fragment to its static
     * background without a player.
     */
    fun cancelEveryting() {
        mBackgroundTimer?.cancel()
        mTrailerTimer?.cancel()
        isCancelled = true
        mTVUpcomingFragment?.releasePlayer()
        mTVUpcomingFragment?.showStaticBG()
    }

    /**
     * Stops pending tasks only, leaving isCancelled and the player untouched, so later updates
     * still run.
     */
    fun cancelTimer() {
        mBackgroundTimer?.cancel()
        mTrailerTimer?.cancel()
    }

    /**
     * Needs mTVUpcomingFragment to be non-null, because releasePlayer throws otherwise.
     */
    fun updateBackgroundWithDelay(movieElement: UpcomingData) {
        if (isCancelled) return
        releasePlayer()
        mUpcomingData = movieElement
        startBackgroundTimer()
    }

    fun releasePlayer() {
        // Throws IllegalStateException if there is no fragment, instead of failing silently.
        checkNotNull(mTVUpcomingFragment)
        mTVUpcomingFragment!!.showStaticBG()
        mTVUpcomingFragment!!.releasePlayer()
    }
    /**
     * Prefers the banner and falls back to the poster; if both are null, the load is started with
     * a null target.
     */
    private fun updateBackground() {
        if (null == mBackgroundImageView) return
        var backgroundTarget: String? = null
        val bannerUrl: String? = mUpcomingData?.banner
        val posterUrl: String? = mUpcomingData?.poster
        if (null != bannerUrl) {
            backgroundTarget = bannerUrl
        } else if (null != posterUrl) {
            backgroundTarget = posterUrl
        }
        Timber.d("loading target url : $backgroundTarget")
        // Records the chosen URL on the fragment even when it is null.
        mTVUpcomingFragment?.lastBannerUrl = backgroundTarget

        // Throws IllegalStateException if there is no activity, before Glide is called.
        checkNotNull(mActivity)
        Glide.with(mActivity!!)
                .load(backgroundTarget)
                .centerCrop()
                .placeholder(R.drawable.left_to_right_black_gradient)
                .transition(DrawableTransitionOptions.with(alwaysCrossFadeTransition))
                .error(mDefaultBackground)
                .into(mBackgroundImageView!!)
    }

    /**
     * Throws IllegalStateException when start_at is missing. Indexes 0 to 2 of the split need
     * formatExpireDate to return at least three space-separated parts.
     */
    private fun updateInfo() {
        Timber.d("updating info : $mUpcomingData")
        val title: String? = mUpcomingData?.title
        val type: String? = mUpcomingData?.kind
        val description: String? = mUpcomingData?.description
        val productionYear: Int? = mUpcomingData?.year
        val duration: Int? = mUpcomingData?.duration
        val comingAt: String? = mUpcomingData?.start_at

        // get the time and date for coming out at
        checkNotNull(comingAt)
        val formattedDateAndTIme =
                Utils.formatExpireDate(comingAt).split(" ")

        if (null != mMovieTitleTextView) {
            mMovieTitleTextView!!.text = title
        }

        // The nullable equals with ignoreCase is false for a null kind, so null, "series" or any
        // value other than "movie" in any case shows the Series label.
        if (type.equals("movie", true)) {
            if (null != mMovieTypeTextView) {
                mMovieTypeTextView!!.text = mActivity?.getString(R.string.Movie)
            }
        } else {
            if (null != mMovieTypeTextView) {
                mMovieTypeTextView!!.text = mActivity?.getString(R.string.Series)
            }
        }

        if (null != mMovieDescriptionTextView) {
            mMovieDescriptionTextView!!.text = description
        }

        if (null != mMovieYearTextView) {
            // A null year or duration is rendered as the text "null", for example "null minutes".
            mMovieYearTextView!!.text = productionYear.toString()
        }

        if (null != mMovieDurationTextView) {
            mMovieDurationTextView!!.text = "$duration ${mActivity?.getString(R.string.minutes)}"
        }

        if (null != mMovieComingTextView) {
            mMovieComingTextView!!.text = "${mActivity?.getString(R.string.coming)} ${formattedDateAndTIme[0]} ${formattedDateAndTIme[1]} ${formattedDateAndTIme[2]}"
        }
    }

    /**
     * Posts to the main thread so Glide and the views are touched there; the background load is
     * started before the text fields are filled.
     */
    inner class UpdateBackgroundTask : TimerTask() {
        override fun run() {
            mHandler.post {
                updateBackground()
                updateInfo()
            }

        }
    }

    inner class UpdateTrailerTask : TimerTask() {
        override fun run() {
            Timber.d("Update trailer task, getting trailer for id : $mUpcomingData.id")
            var trailerLink: String? = mUpcomingData?.trailer?.streams?.hls?.auto?.get(
                    0
            )?.link
            trailerDelay = BACKGROUND_UPDATE_DELAY * 10

            // Checked on the Timer thread before any posting, so no trailer work is queued once
            // the fragment is detached. A null fragment passes this check and fails at the later
            // checkNotNull.
            if (null != mTVUpcomingFragment && !mTVUpcomingFragment!!.isAdded) {
                return // to prevent getting here after deattach from activity
            }
            // A missing or empty link shows the static background instead of a trailer.
            if (null == trailerLink || trailerLink.isEmpty()) {
                checkNotNull(mTVUpcomingFragment)
                mHandler.post {
                    mTVUpcomingFragment!!.showStaticBG()
                }
            } else {
                // Posts to the main looper just as mHandler does. The URL must be set on the
                // fragment before setupPlayer is called.
                Handler(Looper.getMainLooper()).post {

                    checkNotNull(mTVUpcomingFragment)
                    mTVUpcomingFragment!!.mTrailerUrl = trailerLink
                    mTVUpcomingFragment!!.showTrailerView()
                    mTVUpcomingFragment!!.setupPlayer()
                }
            }
        }
    }

    companion object {
        /**
         * Declared null and never reassigned, so Glide's error call receives no drawable.
         */
        val mDefaultBackground: Drawable? = null
    }


}
