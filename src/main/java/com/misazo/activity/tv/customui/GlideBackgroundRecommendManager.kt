/*
 * Drives a recommendation screen's background and trailer. Each time a product is focused, it
 * stops any playing trailer, stores the product and restarts two one-shot timers. One timer loads
 * the product's banner or poster into the image view with Glide. The other fetches the product's
 * trailers and has TVPlayerActivity play the first HLS link or fall back to the static background.
 * Timer tasks run on timer threads, so both post their work to a main-looper Handler before
 * touching views or the activity.
 */
package com.misazo.activity.tv.customui

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.widget.ImageView
import com.google.android.exoplayer2.ui.PlayerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.tv.ui.TVPlayerActivity
import java.net.URI
import java.util.Timer
import java.util.TimerTask
import timber.log.Timber

class GlideBackgroundRecommendManager(
    activity: Activity,
    TVPlayerActivity: TVPlayerActivity,
    imageView: ImageView,
    trailerPlayerView: PlayerView
) {
    val TAG = "GlideBackgroundRecommendManager"
    val BACKGROUND_UPDATE_DELAY = 200L
    /**
     * Starts at 200 ms for the first trailer lookup; UpdateTrailerTask raises it to 2000 ms when
     * it runs, so every later focus change waits two seconds before fetching a trailer.
     */
    var trailerDelay = 200L

    val mHandler = Handler(Looper.getMainLooper())
    private var mBackgroundTimer: Timer? = null


    private val alwaysCrossFadeTransition = DrawableAlwaysCrossFadeFactory()
    private var mActivity: Activity? = null
    var mMetrics: DisplayMetrics
    private var mBackgroundImageView: ImageView? = null
    private var mPlayerView: PlayerView
    private var mTVPlayerActivity: TVPlayerActivity? = null
    /**
     * Set only by cancelEveryting and never reset, so once true, updateBackgroundWithDelay ignores
     * every later product for this instance.
     */
    var isCancelled = false

    init {
        mActivity = activity
        mMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(mMetrics)
        mBackgroundImageView = imageView
        mPlayerView = trailerPlayerView
        this.mTVPlayerActivity = TVPlayerActivity
    }

    // Cross-fades on every load, including the first one
    inner class DrawableAlwaysCrossFadeFactory : TransitionFactory<Drawable> {
        /**
         * A single 300 ms transition with cross-fade enabled; build returns it whatever
         * isFirstResource is, so even the first image fades over the placeholder.
         */
        private val resourceTransition = DrawableCrossFadeTransition(
            300, true
        )

        override fun build(dataSource: DataSource, isFirstResource: Boolean): Transition<Drawable> {
            return resourceTransition
        }
    }

    private var mProductElement: ProductElement? = null

    /**
     * A cancelled Timer cannot be scheduled again, so each call replaces both timers; focusing
     * product A and then product B within 200 ms cancels A's tasks, and only B's background and
     * trailer run.
     */
    private fun startBackgroundTimer() {
        if (mBackgroundTimer != null) {
            Timber.d("Clearing old timer")
            mBackgroundTimer?.cancel()
        }
        Timber.d("Setting timer")
        mBackgroundTimer = Timer()
        mBackgroundTimer?.schedule(
            UpdateBackgroundTask(),
            BACKGROUND_UPDATE_DELAY
        )
        mTrailerTimer?.cancel()
        mTrailerTimer = Timer()
        mTrailerTimer?.schedule(
            UpdateTrailerTask(),
            trailerDelay
        )
    }

    inner class UpdateBackgroundTask : TimerTask() {
        override fun run() {
            mHandler.post { updateBackground() }
        }
    }

    /**
     * Unlike cancelTimer, this also sets isCancelled and tears down the player, so this instance
     * stops reacting to focus changes.
     */
    fun cancelEveryting() {
        mBackgroundTimer?.cancel()
        mTrailerTimer?.cancel()
        isCancelled = true

        mTVPlayerActivity?.releasePlayer()
        mTVPlayerActivity?.showStaticBG()
    }

    fun cancelTimer() {
        mBackgroundTimer?.cancel()
        mTrailerTimer?.cancel()
    }

    fun updateBackgroundWithDelay(movieElement: ProductElement) {
        if (isCancelled) {
            return;
        }
        // Stops the previous product's trailer and shows the static background before the new
        // product's timers are started.
        releasePlayer()
        mProductElement = movieElement;
        startBackgroundTimer();
    }

    var mBackgroundURI: URI? = null

    private fun updateBackground() {
        if (mBackgroundImageView == null) return
        val banner = mProductElement?.banner
        val poster = mProductElement?.poster
        // The banner is preferred, then the poster; with neither, target is null and Glide is
        // given a null model.
        var target = if (banner != null) {
            banner
        } else if (poster != null) {
            poster
        } else {
            null
        }

        Timber.d("loading target url : $target")

        // Stored on the activity before loading starts, even when null.
        mTVPlayerActivity?.lastBannerUrl = target

        if (mActivity != null) {
            // Glide refuses requests for a destroyed activity, so the load is skipped in that
            // case.
            if (mActivity!!.isDestroyed) return
            try {
                Glide.with(mActivity!!)
                    .load(target)
                    .centerCrop()
                    .placeholder(R.drawable.left_to_right_black_gradient)
                    .transition(DrawableTransitionOptions.with(alwaysCrossFadeTransition))
                    .error(mDefaultBackground)
                    .into(mBackgroundImageView!!)
            } catch (e: Exception) {
            }
        }
    }

    private fun updateInfo() {
        Timber.d("updating info : $mProductElement")
    }

    private var mTrailerTimer: Timer? = null

    inner class UpdateTrailerTask : TimerTask() {
        override fun run() {
            // From here on, startBackgroundTimer schedules trailer lookups with the 2000 ms delay.
            trailerDelay = 2000L
            Timber.d("recommend Update trailer task, getting trailer for id : ${mProductElement?.id}")
            mHandler.post() {
                // The first lambda receives the trailer list on success; the second receives an
                // error code and message and falls back to the static background.
                MonoMaxAPI.getProductTrailers(
                    mTVPlayerActivity!!,
                    mProductElement?.id!!,
                    { trailer ->
                        Timber.d("recommend We got trailer !! $trailer")
                        if (trailer.isNullOrEmpty()) {
                            mTVPlayerActivity!!.showStaticBG()
                            Timber.d("it isNullOrEmpty !!")
                            return@getProductTrailers
                        }

                        // Only the first trailer's first auto HLS link is used; a null anywhere in
                        // that chain gives a null link and leads to the static background.
                        val link = trailer[0].streams?.hls?.auto?.get(0)?.link
                        Timber.d("We recommend trailer !! : $link")
                        if (!link.isNullOrEmpty()) {
                            Timber.d("recommend setupPlayerTrailer !!")
                            mTVPlayerActivity!!.mTrailerUrl = link
                            mTVPlayerActivity!!.showTrailerView()
                            // The URL is set on the activity before setupPlayerTrailer is called,
                            // so the player is prepared with this product's trailer.
                            mTVPlayerActivity!!.setupPlayerTrailer()
                        } else {
                            mTVPlayerActivity!!.showStaticBG()
                            Timber.d("isNullOrEmpty !!")
                        }
                    },
                    { code: Int, message: String ->
                        Timber.d("recommend We don't have trailer , code : $code ,message : $message")
                        mTVPlayerActivity!!.showStaticBG()
                    })
            }
        }
    }

    /**
     * Called on every product switch; it leaves the timers and isCancelled untouched, unlike
     * cancelEveryting.
     */
    fun releasePlayer() {
        mTVPlayerActivity!!.showStaticBG()
        mTVPlayerActivity!!.releasePlayer()
    }

    companion object {
        /**
         * Always null, so updateBackground passes a null error drawable to Glide.
         */
        val mDefaultBackground: Drawable? = null
    }
}
