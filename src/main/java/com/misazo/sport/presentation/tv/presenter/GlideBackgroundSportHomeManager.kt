/*
 * Debounces selection changes on a TV sports home screen and then redraws a backdrop and an info
 * panel for the chosen item. Each updateBackgroundWithDelay call stores the item, section type and
 * title in shared fields and restarts a one-shot Timer. If the Timer fires after the 200 ms delay,
 * it posts to the main thread, where Glide loads the background image and the info views are
 * filled from those same fields. A new call inside the delay cancels the pending task, so only the
 * latest selection is drawn. cancelEveryting turns all later update requests into no-ops, while
 * cancelTimer only drops pending work.
 */
package com.misazo.sport.presentation.tv.presenter

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory
import com.misazo.data.config.util.AppLanguage
import com.misazo.sport.R
import com.misazo.sport.data.model.home.SportsHomeItem
import com.misazo.sport.presentation.tv.TVSportHomeFragment
import com.misazo.ui.util.datetime.DateTimeUtils
import java.util.Timer
import java.util.TimerTask
import timber.log.Timber

class GlideBackgroundSportHomeManager(
    activity: Activity,
    TVSportHomeFragment: TVSportHomeFragment,
    imageView: ImageView,
    competitionLinearLayout: LinearLayout,
    competitionLogoImageView: ImageView,
    comptitionNameTexxtView: TextView,
    homeTeamTextView: TextView,
    awayTeamTextView: TextView,
    matchStatusTextView: TextView,
    timeTextView: TextView,
    highlightTextView: TextView,
) {

    companion object {
        val mDefaultBackground: Drawable? = null
    }

    val TAG = "GlideBackgroundSportHomeManager"
    /**
     * Delay in milliseconds before a selection is drawn; any newer request within this window
     * replaces the pending one.
     */
    val BACKGROUND_UPDATE_DELAY: Long = 200
    private var mBackgroundTimer: Timer? = null
    private var mTrailerTimer: Timer? = null
    var mMetrics: DisplayMetrics? = null
    private var mSportElement: SportsHomeItem? = null
    private var mActivity : Activity? = null
    /**
     * Timer tasks run on a background thread, so they post through this main-looper Handler
     * because views may only be changed on the main thread.
     */
    val mHandler: Handler = Handler(Looper.getMainLooper())
    private var mBackgroundImageView: ImageView? = null
    private var mTVSportHomeFragment : TVSportHomeFragment? = null
    private var mSectionType : String? = null
    private var mSectionTitle : String? = null


    private var mCompetitionLinearLayout: LinearLayout? = null
    private var mCompetitionLogoImageView: ImageView ?= null
    private var mCompetitionNameTextView: TextView ?= null
    private var mHomeTeamTextView: TextView ?= null
    private var mAwayTeamTextView: TextView ?= null
    private var mMatchStatusTextView: TextView ?= null
    private var mTimeTextView: TextView ?= null
    private var mHighlightsTextView: TextView ?= null

    /**
     * One factory instance is shared by every background load.
     */
    private val alwaysCrossFadeTransition =
        DrawableAlwaysCrossFadeFactory()
    /**
     * Nothing in this class sets this back to false, so once cancelEveryting runs,
     * updateBackgroundWithDelay returns early for good.
     */
    var isCancelled: Boolean = false


    init {
        mActivity = activity
        mMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(mMetrics)
        mBackgroundImageView = imageView
        mTVSportHomeFragment = TVSportHomeFragment
        mCompetitionLinearLayout = competitionLinearLayout
        mCompetitionLogoImageView = competitionLogoImageView
        mCompetitionNameTextView = comptitionNameTexxtView
        mHomeTeamTextView = homeTeamTextView
        mAwayTeamTextView = awayTeamTextView
        mMatchStatusTextView = matchStatusTextView
        mTimeTextView = timeTextView
        mHighlightsTextView = highlightTextView
    }

    private fun startBackgroundTimer() {
        // Timer.cancel discards tasks that have not run yet, which is what drops the previous
        // selection; a cancelled Timer cannot schedule again, so a fresh one is created each time.
        if (null != mBackgroundTimer) { Timber.d("Clearing old timer")
            mBackgroundTimer!!.cancel()
        }
        Timber.d("Setting timer")
        mBackgroundTimer = Timer()
        mBackgroundTimer!!.schedule(
            UpdateBackgroundTask(),
            BACKGROUND_UPDATE_DELAY
        )

        // The trailer timer is likewise cancelled and replaced, so every selection starts with a
        // new instance.
        mTrailerTimer?.cancel()
        mTrailerTimer = Timer()
    }


    /**
     * Stops pending work and also blocks all future update requests.
     */
    fun cancelEveryting(){
        mBackgroundTimer?.cancel()
        mTrailerTimer?.cancel()
        isCancelled = true
    }


    /**
     * Stops pending work but leaves isCancelled untouched, so later update requests still run.
     */
    fun cancelTimer(){
        mBackgroundTimer?.cancel()
        mTrailerTimer?.cancel()
    }


    fun updateBackgroundWithDelay(sportElement: SportsHomeItem, sectionType: String, sectionTitle : String) {
        if (isCancelled) return

        // The fields are written before the timer restarts, so the task reads the latest values
        // when it fires.
        mSportElement = sportElement
        mSectionType = sectionType
        mSectionTitle = sectionTitle
        startBackgroundTimer()
    }

    private fun updateBackground() {
        if (null == mBackgroundImageView) {
            return
        }
        var targetUrl : String? = null
        // String?.equals is false for a null section type, so only "competition" uses
        // backdropImage; "match", "vod", null and any other value use thumbnailUrl.
        if(mSectionType.equals("competition")){
            targetUrl = mSportElement?.backdropImage

        } else {
            targetUrl = mSportElement?.thumbnailUrl
        }

        Timber.d("loading target url : ${targetUrl}")
        // RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, which halves bitmap memory for
        // a full-screen image; RESOURCE caches the decoded, center-cropped result, and the
        // placeholder is shown if the load fails.
        Glide.with(mActivity!!)
            .load(targetUrl)
            .format(DecodeFormat.PREFER_RGB_565)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .centerCrop()
            .transition(DrawableTransitionOptions.with(alwaysCrossFadeTransition))
            .error(R.drawable.img_monomax_placeholder)
            .into(mBackgroundImageView!!)
    }

    private fun updateInfo() {
        Timber.d("updating info mSectionType : ${mSectionType}")
        Timber.d("updating info : ${mSportElement}")

        // The three section checks are separate ifs, so an unrecognised section type changes no
        // view and the previous panel stays on screen.
        if(mSectionType.equals("competition")){
            mCompetitionLinearLayout?.visibility = View.VISIBLE
            mHomeTeamTextView?.visibility = View.VISIBLE

            mAwayTeamTextView?.visibility = View.GONE
            mMatchStatusTextView?.visibility = View.GONE
            mHighlightsTextView?.visibility = View.GONE
            mTimeTextView?.visibility = View.GONE

            mCompetitionNameTextView?.text = mSectionTitle
            mHomeTeamTextView?.text = mSportElement?.name
        }

        if(mSectionType.equals("match")){
            // The logo is loaded only for a non-empty URL; otherwise the view is hidden so the
            // previous logo is not seen.
            if(!mSportElement?.matchInfo?.competitionInfo?.logo.isNullOrEmpty()){
                Glide.with(mActivity!!)
                    .load(mSportElement?.matchInfo?.competitionInfo?.logo)
                    .into(mCompetitionLogoImageView!!)
                mCompetitionLogoImageView?.visibility = View.VISIBLE
            } else {
                mCompetitionLogoImageView?.visibility = View.GONE
            }


            // Any status other than "upcoming" hides the time and shows the status.
            if(!mSportElement?.matchStatus.equals("upcoming")){
                mTimeTextView?.visibility = View.GONE
                mMatchStatusTextView?.visibility = View.VISIBLE
            }

            // For an upcoming match, the date replaces the status. Any " - " in the formatted text
            // becomes a single space, and a null matchDate makes toString produce the text "null".
            if(mSportElement?.matchStatus.equals("upcoming")){
                val upcomingDate :String? = mSportElement?.matchDate?.let { DateTimeUtils.convertToDisplayDateTime(it, AppLanguage.deviceLanguage) }?.replace(" - ", " ")
                val upcommingDateTime : String = upcomingDate.toString()

                mMatchStatusTextView?.visibility = View.GONE
                mTimeTextView?.visibility = View.VISIBLE
                mTimeTextView?.text = upcommingDateTime
            }

            mCompetitionLinearLayout?.visibility = View.VISIBLE
            mHomeTeamTextView?.visibility = View.VISIBLE
            mAwayTeamTextView?.visibility = View.VISIBLE
            mHighlightsTextView?.visibility = View.GONE

            // The name comes from the item's own competitionInfo, while the logo above comes from
            // matchInfo.competitionInfo.
            mCompetitionNameTextView?.text = mSportElement?.competitionInfo?.name
            mHomeTeamTextView?.text = mSportElement?.homeTeam?.name
            mAwayTeamTextView?.text = mSportElement?.awayTeam?.name
            mMatchStatusTextView?.text = mSportElement?.matchStatus

        }


        if(mSectionType.equals("vod")){
            // Here the date is read from matchInfo rather than from the item itself.
            val upcomingDate :String? = mSportElement?.matchInfo?.matchDate?.let { DateTimeUtils.convertToDisplayDateTime(it, AppLanguage.deviceLanguage) }?.replace(" - ", " ")
            val upcommingDateTime : String = upcomingDate.toString()

            mAwayTeamTextView?.visibility = View.VISIBLE
            // The time view is hidden when there is no date, so the "null" text set below is never
            // visible.
            mTimeTextView?.visibility = if (upcomingDate == null) View.GONE else View.VISIBLE
            mHighlightsTextView?.visibility = View.VISIBLE

            mCompetitionLinearLayout?.visibility = View.GONE
            mMatchStatusTextView?.visibility = View.GONE
            mAwayTeamTextView?.visibility = View.GONE


            mHighlightsTextView?.text = mSectionTitle
            mHomeTeamTextView?.text = mSportElement?.title
            mTimeTextView?.text = upcommingDateTime

        }
    }


    // Cross-fades on every load, whatever the data source.
    inner class DrawableAlwaysCrossFadeFactory: TransitionFactory<Drawable> {
        /**
         * A 300 ms fade with cross-fading enabled, so the old background blends into the new one.
         */
        private val resourceTransition: DrawableCrossFadeTransition = DrawableCrossFadeTransition(
            300,
            true
        )

        /**
         * The same instance is returned for every data source, including memory-cache hits, which
         * Glide's default cross-fade factory would show without animation.
         */
        override fun build(dataSource: DataSource, isFirstResource: Boolean): Transition<Drawable?> {
            return resourceTransition
        }
    }


    inner class UpdateBackgroundTask : TimerTask() {
        override fun run() {
            // run executes on the Timer's thread; the posted Runnable updates the background first
            // and then the info views on the main thread.
            mHandler.post(Runnable {
                updateBackground()
                updateInfo()

            })
        }
    }


}
