/*
 * Debounces changes to a TV notification screen's backdrop image and info text. Each
 * updateBackgroundWithDelay call stores the inbox item in inboxData and restarts two
 * java.util.Timer tasks. When the background task fires, it posts to the main looper, loads the
 * item's image through Glide with a cross-fade, and fills the text views. Product-targeted items
 * fill them from a product detail request; other items fill them from their own message.
 * cancelTimer drops pending tasks only, while cancelEveryting also blocks all later updates.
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
import com.misazo.activity.api.model.InboxItem
import com.misazo.activity.tv.ui.TVNotificationFragment
import java.net.URI
import java.util.Timer
import java.util.TimerTask
import timber.log.Timber

class GlideBackgroundNotificationManager(
    activity: Activity,
    TVNotificationFragment: TVNotificationFragment,
    imageView: ImageView,
    titleTextView : TextView,
    descriptionTextView : TextView,
    typeTextView : TextView,
    yearTextView : TextView
) {

    private var mBackgroundTimer: Timer? = null
    var mBackgroundURI: URI? = null
    private var mBackgroundImageView: ImageView? = null

    private var mTrailerTimer: Timer? = null

    val TAG = GlideBackgroundNotificationManager::class.java.simpleName
    val BACKGROUND_UPDATE_DELAY = 200L
    /**
     * Starts at 200 ms, but the trailer task raises it to 2000 ms the first time it runs, so every
     * later restart waits 2000 ms before that task fires.
     */
    var trailerDelay = BACKGROUND_UPDATE_DELAY

    val mHandler = Handler(Looper.getMainLooper())
    /**
     * Once set, nothing here clears it, so the manager stays inert for good.
     */
    var isCancelled = false
    internal var mActivity: Activity? = null
    var mMetrics: DisplayMetrics

    private val alwaysCrossFadeTransition = DrawableAlwaysCrossFadeFactory()

    internal var mMovieTitleTextView: TextView? = null
    internal var mMovieDescriptionTextView: TextView? = null
    internal var mMovieTypeTextView: TextView? = null
    internal var mMovieYearTextView: TextView? = null
    internal var mTVNotificationFragment: TVNotificationFragment? = null

    /**
     * The tasks read this when they fire, not when they are scheduled, so only the most recent
     * item is ever shown.
     */
    private var inboxData: InboxItem? = null

    init {
        mActivity = activity
        mMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(mMetrics)
        mBackgroundImageView = imageView
        mMovieTitleTextView = titleTextView
        mMovieDescriptionTextView = descriptionTextView
        mMovieTypeTextView = typeTextView
        mMovieYearTextView = yearTextView
        mTVNotificationFragment = TVNotificationFragment
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so a fresh one is made each time. For
     * example, three calls 50 ms apart leave only the last task, which loads once, 200 ms after
     * the final call.
     */
    private fun startBackgroundTimer() {

        if (null != mBackgroundTimer) {
            Timber.d( "Clearing old timer")
            mBackgroundTimer?.cancel()
        }
        Timber.d("Notification Setting timer")
        mBackgroundTimer = Timer()
        mBackgroundTimer?.schedule(UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY)

        mTrailerTimer?.cancel()
        mTrailerTimer = Timer()
        // The trailer timer restarts on the same call, using whatever trailerDelay is at that
        // moment.
        mTrailerTimer?.schedule(UpdateTrailerTask(),trailerDelay)

    }

    /**
     * Unlike cancelTimer, this also makes every future updateBackgroundWithDelay call return
     * without doing anything.
     */
    fun cancelEveryting(){
        mBackgroundTimer?.cancel()
        mTrailerTimer?.cancel()
        isCancelled = true
    }

    fun cancelTimer() {
        mBackgroundTimer?.cancel()
        mTrailerTimer?.cancel()
    }

    fun updateBackgroundWithDelay(inboxItem: InboxItem) {
        if (isCancelled) {
            return
        }
        inboxData = inboxItem
        startBackgroundTimer()
    }

    private fun updateBackground() {

        if (null == mBackgroundImageView) return

        var image_url =  inboxData?.image_url

        Timber.d("loading target url : ${image_url}")

        // mActivity is set in init and asserted non-null here. The placeholder gradient shows
        // until the image arrives.
        val builder = Glide.with(mActivity!!)
            .load(image_url).centerCrop()
            .placeholder(R.drawable.left_to_right_black_gradient)
            .transition(DrawableTransitionOptions.with(alwaysCrossFadeTransition))
            .error(mDefaultBackground)

        builder.into(mBackgroundImageView!!)

    }

    private fun updateInfo() {
        Timber.d("Notification updating info : ${inboxData.toString()}")
        // This is a case-insensitive match on "product"; a null target or page fails it and takes
        // the else branch.
        if (inboxData?.target?.page.equals("product",true)) {
            mHandler.post {
                MonoMaxAPI.getProductDetail(
                    mTVNotificationFragment!!.requireContext(),
                    inboxData?.target?.product_id!!,
                    { monoMax, mDownloadList ->
                        if (mTVNotificationFragment != null && mTVNotificationFragment!!.isAdded) {
                            Timber.d("We got Movie !! $monoMax")

                            monoMax?.let {
                                val title = it.title
                                val type = it.kind
                                val detail = it.detail
                                val year = it.year

                                mMovieTitleTextView?.setText(title)
                                // Any kind other than "movie", ignoring case, is labelled as a
                                // series.
                                if (type.equals("movie", ignoreCase = true)) {
                                    mMovieTypeTextView?.setText(mActivity?.getString(R.string.Movie))
                                } else {
                                    mMovieTypeTextView?.setText(mActivity?.getString(R.string.Series))
                                }
                                mMovieDescriptionTextView?.setText(detail)
                                mMovieYearTextView?.setText(year.toString())

                            }

                        }

                    },
                    {
                        // The failure is only logged, so the text views keep whatever they showed
                        // before.
                        Timber.d("We don't have trailer ,message : $it")
                    }
                )
            }
        } else {
            // Non-product items blank the title, type and year, and show the inbox message as the
            // description.
            mMovieTitleTextView?.setText("")
            mMovieTypeTextView?.setText("")
            mMovieYearTextView?.setText("")
            mMovieDescriptionTextView?.let {
                it.setText(inboxData?.message)
            }
        }
    }

    inner class UpdateBackgroundTask : TimerTask() {

        override fun run() {
            // TimerTask.run executes on the timer's own thread, so the Glide and view work is
            // posted to the main looper.
            mHandler.post {
                updateBackground()
                updateInfo()
            }
        }
    }

    inner class UpdateTrailerTask : TimerTask() {

        override fun run() {

            Timber.d("Update trailer task, getting trailer for id : ${inboxData?.subject}")
            trailerDelay = BACKGROUND_UPDATE_DELAY * 10

            if (mTVNotificationFragment != null && mTVNotificationFragment!!.isAdded) {

            }
        }

    }

    // Cross-fades on every load, regardless of data source or first resource
    inner class DrawableAlwaysCrossFadeFactory : TransitionFactory<Drawable> {
        /**
         * One 300 ms instance is built once and reused for every load.
         */
        private val resourceTransition = DrawableCrossFadeTransition(300, true)

        override fun build(dataSource: DataSource, isFirstResource: Boolean): Transition<Drawable> {
            return resourceTransition
        }
    }

    companion object {

        val mDefaultBackground: Drawable? = null

    }

}
