/*
 * Turns a movie selection on the TV feed into a backdrop change, a refresh of the title, type,
 * description and year views, and a trailer lookup. Each selection cancels the old timers and sets
 * two new ones: one to load the image and info, one to fetch trailers. java.util.Timer runs its
 * tasks on a background thread, so all view and fragment work is posted to a main-looper handler.
 * The fragment owns the player; this class only tells it when to show the static background,
 * release the player, show the trailer view or set up the player.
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
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.MovieElement
import com.misazo.activity.api.model.TrailerElement
import com.misazo.activity.tv.ui.TVFeedFragment
import com.google.android.exoplayer2.ui.PlayerView

import androidx.lifecycle.Lifecycle

import java.net.URI
import java.util.Timer
import java.util.TimerTask

import timber.log.Timber

class GlideBackgroundManager(
    activity: Activity,
    mTVFeedFragment: TVFeedFragment,
    imageView: ImageView,
    trailerPlayerView: PlayerView,
    titleTextView: TextView,
    descriptionTextView: TextView,
    typeTextView: TextView,
    yearTextView: TextView
) {
    val TAG = "GlideBackgroundManager"

    val BACKGROUND_UPDATE_DELAY = 200L
    /**
     * Starts at 200 ms. The first trailer task to run raises it to 2000 ms, so later selections
     * wait two seconds before the trailer lookup.
     */
    var trailerDelay = BACKGROUND_UPDATE_DELAY
    private var mBackgroundTimer: Timer? = null
    private var mTrailerTimer: Timer? = null


    /**
     * Bound to the main looper so that runnables posted from timer threads run on the UI thread.
     */
    val mHandler: Handler = Handler(Looper.getMainLooper())
    private var mActivity: Activity? = null
    var mMetrics = DisplayMetrics()

    private var mBackgroundImageView: ImageView? = null

    private var mPlayerView: PlayerView? = null

    private var mMovieElement: MovieElement? = null
    var mBackgroundURI: URI? = null

    private var mMovieTitleTextView: TextView? = null

    private var mMovieDescriptionTextView: TextView? = null

    private var mMovieTypeTextView: TextView? = null

    private var mMovieYearTextView: TextView? = null

    private val alwaysCrossFadeTransition = DrawableAlwaysCrossFadeFactory()

    /**
     * Set only by cancelEveryting and never reset here, so after that call every later
     * updateBackgroundWithDelay returns at once.
     */
    var isCancelled = false;


    var mTVFeedFragment: TVFeedFragment? = null

    init {
        mActivity = activity
        mMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(mMetrics)
        mBackgroundImageView = imageView
        mPlayerView = trailerPlayerView
        mMovieTitleTextView = titleTextView
        mMovieDescriptionTextView = descriptionTextView
        mMovieTypeTextView = typeTextView
        mMovieYearTextView = yearTextView
        this.mTVFeedFragment = mTVFeedFragment
    }

    /**
     * Both timers are replaced on each call. If selections change faster than the delays, only the
     * last selection's tasks survive. A cancelled java.util.Timer can't schedule again, which is
     * why new instances are made.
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
        // Reads trailerDelay when scheduling, so a change made by a running task only affects the
        // next selection.
        mTrailerTimer?.schedule(UpdateTrailerTask(), trailerDelay)
    }

    /**
     * Cancelling the timers does not remove runnables that tasks have already posted to mHandler.
     */
    fun cancelEveryting() {
        mBackgroundTimer?.cancel()
        mTrailerTimer?.cancel()
        isCancelled = true
        mTVFeedFragment?.releasePlayer()
        mTVFeedFragment?.showStaticBG()
    }

    /**
     * Unlike cancelEveryting, this leaves isCancelled and the player alone, so later updates still
     * go through.
     */
    fun cancelTimer() {
        mBackgroundTimer?.cancel()
        mTrailerTimer?.cancel()
    }

    fun updateBackgroundWithDelay(movieElement: MovieElement) {
        if (isCancelled)
            return
        // Stops the previous selection's trailer before the new movie is stored and its timers
        // start.
        releasePlayer()
        mMovieElement = movieElement
        startBackgroundTimer()
    }

    fun releasePlayer() {
        mTVFeedFragment!!.showStaticBG()
        mTVFeedFragment!!.releasePlayer()
    }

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
            Timber.d("Update trailer task, getting trailer for id : ${mMovieElement?.id}")
            trailerDelay = 2000L
            // A detached fragment can't give a context, so the fetch is skipped.
            if (mTVFeedFragment != null && !mTVFeedFragment!!.isAdded)
                return
            mHandler.post {
                MonoMaxAPI.getProductTrailers(mTVFeedFragment!!.requireContext(),
                    mMovieElement!!.id,
                    { listOfTrailer: List<TrailerElement>? ->
                        if (mTVFeedFragment?.isAdded == true) {
                            var trailerLink: String? = null
                            Timber.d("We got trailer !! $listOfTrailer")
                            // Takes the link of the first auto HLS stream of the first trailer. A
                            // null anywhere along that chain leaves trailerLink null.
                            if (!listOfTrailer.isNullOrEmpty()) {
                                trailerLink =
                                    listOfTrailer[0].streams?.hls?.auto?.get(0)
                                        ?.link

                            }
                            Timber.d("We upcoming trailer !! : $trailerLink")
                            // A missing or empty link falls back to the static background.
                            if (trailerLink.isNullOrEmpty())
                                mTVFeedFragment?.showStaticBG()
                            else {
                                // Only start the trailer when nothing plays yet and the screen is in front
                                if (!mTVFeedFragment!!.isTrailerPlaying&&mTVFeedFragment!!.lifecycle.currentState.isAtLeast(
                                        Lifecycle.State.RESUMED
                                    )
                                ) {
                                    // Hands the link to the fragment, then switches to the trailer
                                    // view and sets up the player, but only if nothing is playing
                                    // and the fragment is resumed.
                                    mTVFeedFragment!!.mTrailerUrl = trailerLink
                                    mTVFeedFragment!!.showTrailerView()
                                    mTVFeedFragment!!.setupPlayer();
                                }
                            }
                        }
                    },
                    { errorCode, errorMessage ->
                        Timber.d("We don't have trailer , code : $errorCode ,message : $errorMessage")
                        // The callback can arrive after the fragment is detached, so UI calls are
                        // guarded here.
                        if (mTVFeedFragment?.isAdded == true) {
                            mTVFeedFragment?.showStaticBG()
                        }
                    })
            }
        }
    }

    private fun updateBackground() {
        mBackgroundImageView ?: return
        val background = mMovieElement?.banner_url
        val poster = mMovieElement?.poster_url
        // The banner comes first, then the poster. For example, banner null and poster "p.jpg"
        // loads "p.jpg"; if both are null, url is null.
        val url = if (background != null) {
            background
        } else if (poster != null) {
            poster
        } else {
            null
        }
        Timber.d("loading target url : $url")
        // Records the chosen URL on the fragment even when it is null.
        mTVFeedFragment?.lastBannerUrl = url

        // Shows the black gradient while loading, cross-fades in through the custom factory, and
        // uses mDefaultBackground as the error drawable.
        Glide.with(mActivity!!).load(url)
            .centerCrop()
            .placeholder(R.drawable.left_to_right_black_gradient)
            .transition(DrawableTransitionOptions.with(alwaysCrossFadeTransition))
            .error(mDefaultBackground)
            .into(mBackgroundImageView!!)
    }

    private fun updateInfo() {
        Timber.d("updating info : $mMovieElement")
        val name = mMovieElement?.name
        val type = mMovieElement?.type
        val description = mMovieElement?.description
        val year = mMovieElement?.year
        mMovieTitleTextView?.text = name
        // The comparison ignores case, and the nullable equals returns false for a null type, so
        // anything other than "movie" is labelled Series.
        if (type.equals("movie", true))
            mMovieTypeTextView?.text = mActivity?.getString(R.string.Movie)
        else
            mMovieTypeTextView?.text = mActivity?.getString(R.string.Series)
        mMovieDescriptionTextView?.text = description
        mMovieYearTextView?.text = year.toString()

    }

    companion object {

        /**
         * One drawable shared by all instances and passed to Glide's error().
         */
        val mDefaultBackground: Drawable? = null;
    }

    // Cross-fades on every load, also when the image comes from the memory cache
    inner class DrawableAlwaysCrossFadeFactory : TransitionFactory<Drawable> {
        /**
         * A 300 ms transition with cross-fade enabled, built once and reused for every load.
         */
        private val resourceTransition: DrawableCrossFadeTransition =
            DrawableCrossFadeTransition(300, true)

        override fun build(
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Transition<Drawable> {
            // Returns the same transition whatever the data source or isFirstResource.
            return resourceTransition
        }
    }
}
