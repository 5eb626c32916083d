/*
 * Shows one football match on a TV screen. It reads a match ID from the launching intent, fetches
 * the match detail, and lays out teams, date, status text, a countdown and a watch button
 * according to the match status. onCreate binds every view once through setupUI, and each onResume
 * calls setupData, which shows the spinner and calls loadSportMatch, so the request repeats
 * whenever the screen returns to the foreground. The request reports back through one of two
 * handlers: success logs a tracking event and branches on matchStatus, and failure builds an error
 * dialog. Only the live, suspended and near-start upcoming paths attach a click listener that
 * opens the player.
 */
package com.misazo.activity.tv.ui

import android.annotation.SuppressLint
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import com.misazo.activity.Config
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.ErrorElement
import com.misazo.activity.util.Utils
import com.misazo.activity.util.ViewUtil
import com.misazo.data.eventtracker.Event2Tracker
import com.misazo.player.presentation.tv.player.TVMonomaxPlayerActivity
import com.misazo.sport.data.model.detail.MatchDetailResponse
import com.misazo.ui.base.BaseFragmentActivity
import com.misazo.ui.model.sport.Event2TrackDataModel
import com.misazo.ui.util.SystemUtils
import com.misazo.ui.xml.TVMessageDialogFullScreenFragment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import org.koin.android.ext.android.inject

import timber.log.Timber

/**
 * SetTextI18n is suppressed because several views receive text built in code, such as the
 * countdown day number and formatted dates.
 */
@SuppressLint("SetTextI18n")
class TVSportEPLMatchDetailActivity : BaseFragmentActivity() {


    companion object {
        /**
         * Intent extra key for the match ID; setupData reads it as an Int and falls back to 0 when
         * it is absent.
         */
        val kMatchID = "kMatchID"
    }

    /**
     * Resolved lazily through Koin on first use, which here is the success handler.
     */
    private val event2Tracker: Event2Tracker by inject()

    /**
     * All lateinit views are assigned in setupUI, which must run before setupData or any handler
     * touches them, or the first access throws UninitializedPropertyAccessException.
     */
    private lateinit var mLoadingProgressBar: ProgressBar
    private lateinit var mHomeTeamImageView: ImageView
    private lateinit var mHomeTeamTextView: TextView
    private lateinit var mAwayTeamImageView: ImageView
    private lateinit var mAwayTeamTextView: TextView

    private lateinit var mTitleLinearLayout: LinearLayout

    /**
     * These views are internal rather than private, so code outside this class but in the same
     * module can reach them.
     */
    internal lateinit var mMatchDateTextView: TextView
    internal lateinit var mTitleTextView: TextView
    internal lateinit var mMatchLiveTextView: TextView
    private lateinit var mSportImageView: ImageView
    private lateinit var mMatchDetailTextView: TextView
    private lateinit var mMatchDescriptionTextView: TextView
    internal lateinit var mMatchButton: Button

    private lateinit var mMinutesBeforeMatchTextView: TextView
    private lateinit var mCountdownLinearLayout : LinearLayout
    private lateinit var mCountdownDaysLinearLayout : LinearLayout
    private lateinit var mCountdownDaysTextView : TextView
    private lateinit var mCountdownTextDaysTextView : TextView

    private lateinit var mCountdownHoursLinearLayout : LinearLayout
    internal lateinit var mCountdownHoursTextView : TextView
    private lateinit var mCountdownMinutesLinearLayout : LinearLayout
    internal lateinit var mCountdownMinutesTextView : TextView
    private lateinit var mCountdownSecondLinearLayout : LinearLayout
    internal lateinit var mCountdownSecondTextView : TextView

    /**
     * Starts at 0 and is overwritten on every setupData call, so it always holds the ID from the
     * current intent.
     */
    private var mMatchID : Int? = 0

    /**
     * Holds the split-up parts of a time span, not totals: days is the whole-day count, hours runs
     * 0 to 23, and minutes and seconds run 0 to 59.
     */
    data class DurationResult(
        val days: Long,
        val hours: Long,
        val minutes: Long,
        val seconds: Long
    )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * The layout must be inflated before setupUI, because findViewById returns views only from
         * the current content view.
         */
        setContentView(R.layout.activity_tv_sport_epl_match_detail)
        setupUI()
    }

    override fun onResume() {
        super.onResume()
        // Loading from onResume rather than onCreate refreshes the match each time the user comes
        // back, for example after leaving the player.
        setupData()
    }

    /**
     * Binds each view field and applies one font to all text views and the button.
     */
    private fun setupUI() {
        mLoadingProgressBar = findViewById(R.id.tv_sport_match_loading_progress_bar)
        mHomeTeamImageView = findViewById(R.id.tv_detail_home_team_image_view)
        mHomeTeamTextView = findViewById(R.id.tv_detail_home_team_text_view)
        mAwayTeamImageView = findViewById(R.id.tv_detail_away_team_image_view)
        mAwayTeamTextView = findViewById(R.id.tv_detail_away_team_text_view)

        mTitleLinearLayout = findViewById(R.id.tv_detail_title_linear_layout)
        mTitleTextView = findViewById(R.id.tv_detail_title_text_view)
        mMatchDateTextView = findViewById(R.id.tv_detail_match_date_text_view)
        mMatchLiveTextView = findViewById(R.id.tv_detail_live_text_view)

        mSportImageView = findViewById(R.id.tv_detail_sport_image_view)
        mMatchDetailTextView = findViewById(R.id.tv_detail_match_text_view)
        mMatchDescriptionTextView = findViewById(R.id.tv_detail_match_description_text_view)
        mMatchButton = findViewById(R.id.tv_detail_match_button)
        mMinutesBeforeMatchTextView = findViewById(R.id.tv_detail_minutes_before_match_text_view)
        mCountdownLinearLayout = findViewById(R.id.tv_detail_countdown_linear_layout)
        mCountdownDaysLinearLayout = findViewById(R.id.tv_detail_countdown_days_linear_layout)
        mCountdownDaysTextView = findViewById(R.id.tv_detail_countdown_days_text_view)
        mCountdownTextDaysTextView = findViewById(R.id.tv_detail_countdown_text_days_text_view)

        mCountdownHoursLinearLayout = findViewById(R.id.tv_detail_countdown_hours_linear_layout)
        mCountdownHoursTextView = findViewById(R.id.tv_detail_countdown_hours_text_view)
        mCountdownMinutesLinearLayout = findViewById(R.id.tv_detail_countdown_minutes_linear_layout)
        mCountdownMinutesTextView = findViewById(R.id.tv_detail_countdown_minutes_text_view)
        mCountdownSecondLinearLayout = findViewById(R.id.tv_detail_countdown_second_linear_layout)
        mCountdownSecondTextView = findViewById(R.id.tv_detail_countdown_second_text_view)

        val typeface: Typeface? =
            ResourcesCompat.getFont(this, R.font.notosans)
        mHomeTeamTextView.typeface = typeface
        mAwayTeamTextView.typeface = typeface
        mTitleTextView.typeface = typeface
        mMatchDateTextView.typeface = typeface
        mMatchLiveTextView.typeface = typeface
        mMatchDetailTextView.typeface = typeface
        mMatchDescriptionTextView.typeface = typeface
        mMinutesBeforeMatchTextView.typeface = typeface
        mCountdownDaysTextView.typeface = typeface
        mCountdownHoursTextView.typeface = typeface
        mCountdownMinutesTextView.typeface = typeface
        mCountdownSecondTextView.typeface = typeface
        mCountdownTextDaysTextView.typeface = typeface
        mMatchButton.typeface = typeface
        // Clearing the transformation method shows the button text exactly as set, with no
        // all-caps transformation.
        mMatchButton.transformationMethod = null
    }

    private fun setupData() {
        // The spinner is shown before the intent is read so it stays up for the whole network
        // call.
        showLoading()
        mMatchID = intent.getIntExtra(kMatchID, 0)
        loadSportMatch()
    }

    private fun loadSportMatch() {
        // Both outcomes are routed into this activity's handlers; a missing ID is sent as 0.
        MonoMaxAPI.getSportMatchDetail(
            this,
            mMatchID ?: 0,
            { response, trackList ->
                handleMatchDetailSuccess(response, trackList)
            },
            { code, message, errorElement ->
                handleMatchDetailFailed(code, message, errorElement)
            })
    }

    private fun handleMatchDetailSuccess(
        sportMatchDetailResponse: MatchDetailResponse,
        sportTrackList: List<Event2TrackDataModel>?
    ) {
        // Loading is hidden before the isFinishing check, so the spinner is cleared even when the
        // rest of the handler is skipped.
        hideLoading()
        ViewUtil.hideLoadingProgressViewForActivity(this)
        // Returning here keeps a closing activity from showing dialogs or updating views.
        if (isFinishing) {
            return
        }

        // Without data there is nothing to lay out, so a full-screen message dialog is shown and
        // no tracking event is logged.
        if (sportMatchDetailResponse.data == null) {
            var dialog = TVMessageDialogFullScreenFragment(
                "",
                "Section list is null or empty",
                "",
                "",
                true
            )
            dialog.show(supportFragmentManager, TVMessageDialogFullScreenFragment::class.simpleName)
            return
        }

        // A null or empty list falls back to the default event name and no params.
        val trackModel: Event2TrackDataModel? = sportTrackList?.firstOrNull()
        val trackEventName: String = trackModel?.event ?: "sport_match_click"
        val trackParams: HashMap<String,Any>? = trackModel?.params
        event2Tracker.logSportHomeItemClicked(trackEventName, trackParams)

        // Each team is filled only when present; a missing team keeps whatever the layout shows by
        // default.
        if (sportMatchDetailResponse.data?.homeTeam != null) {
            Glide.with(this)
                .load(sportMatchDetailResponse.data?.homeTeam?.logo)
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.drawable.baseline_sport_grey)
                .into(mHomeTeamImageView)
            mHomeTeamTextView.text = sportMatchDetailResponse.data?.homeTeam?.name ?: ""
        }
        if (sportMatchDetailResponse.data?.awayTeam != null) {
            Glide.with(this)
                .load(sportMatchDetailResponse.data?.awayTeam?.logo)
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.drawable.baseline_sport_grey)
                .into(mAwayTeamImageView)
            mAwayTeamTextView.text = sportMatchDetailResponse.data?.awayTeam?.name ?: ""
        }


        Timber.d("Countdown date time matchStatus : ${sportMatchDetailResponse.data?.matchStatus}")
        // The button and the minutes-before text are made visible up front; the completed and
        // unknown-status branches hide them again.
        mMatchButton.visibility = View.VISIBLE
        mMinutesBeforeMatchTextView.visibility = View.VISIBLE
        // If matchDate is null, Kotlin's nullable toString yields the text "null", which the date
        // parser below rejects, so the upcoming branch then gets a null duration.
        val dateMatchTime =  sportMatchDetailResponse.data?.matchDate.toString()

        // Each branch sets the visibility of the title row, status text, sport image, button
        // styling and countdown to match the status string; any other value, including null, falls
        // to the else branch.
        when (sportMatchDetailResponse.data?.matchStatus) {
            "upcoming" -> {
                mTitleLinearLayout.visibility = View.VISIBLE
                mTitleTextView.text = setMatchDate(dateMatchTime)
                mMatchDateTextView.text = setMatchTime(dateMatchTime)
                mMatchLiveTextView.visibility = View.GONE

                mSportImageView.visibility = View.GONE
                mMatchDetailTextView.text = getString(R.string.match_starting_in)
                mMatchDetailTextView.setTextColor(this.let {
                    ContextCompat.getColor(it, R.color.gray_B0B0B0)
                })
                mMatchDescriptionTextView.visibility = View.GONE
                mMatchButton.text = getString(R.string.watch_live)

                mMinutesBeforeMatchTextView.visibility = View.VISIBLE
                mCountdownLinearLayout.visibility = View.VISIBLE

                // A null result means the date did not parse or the match time has already passed;
                // then the countdown container is visible but none of its parts are changed and no
                // timer starts.
                var durationResult : DurationResult? = getDurationFromNowToTarget(dateMatchTime)

                if (durationResult != null) {
                    // Remaining time below one day, in milliseconds
                    val deadline = (durationResult.hours * 60 * 60 + durationResult.minutes * 60 + durationResult.seconds) * 1000
                    // A match a day or more away shows only the day count, greyed button styling
                    // and no running timer.
                    if (durationResult.days > 0) {
                        // The singular label is set only for exactly one day; for two or more the
                        // label keeps its layout text.
                        if (durationResult.days.toInt() == 1) {
                            mCountdownTextDaysTextView.text = getString(R.string.day)
                        }
                        mCountdownDaysLinearLayout.visibility = View.VISIBLE
                        mCountdownHoursLinearLayout.visibility = View.GONE
                        mCountdownMinutesLinearLayout.visibility = View.GONE
                        mCountdownSecondLinearLayout.visibility = View.GONE
                        mCountdownDaysTextView.text = durationResult.days.toString()
                        mMatchButton.setTextColor(this.let {
                            ContextCompat.getColor(it, R.color.gray_B0B0B0)
                        })
                        ViewUtil.setRediusForView(mMatchButton, this,8f,R.color.gray_6B6B6B)
                    } else {
                        mCountdownDaysLinearLayout.visibility = View.GONE
                        mCountdownHoursLinearLayout.visibility = View.VISIBLE
                        mCountdownMinutesLinearLayout.visibility = View.VISIBLE
                        mCountdownSecondLinearLayout.visibility = View.VISIBLE

                        // Only this branch of "upcoming" attaches the play listener. The grey
                        // branch and the days branch style the button but set no listener here.
                        // The condition needs hours at most 0 and at most 30 minutes remaining.
                        if (durationResult.hours.toInt() <= 0 && durationResult.minutes * 60 + durationResult.seconds <= 30 * 60) {
                            mMatchButton.setTextColor(this.let {
                                ContextCompat.getColor(it, R.color.white)
                            })
                            ViewUtil.setStrokeRadiusForView(
                                mMatchButton, this,8f, R.color.orange_EB3606,
                                R.color.white,
                                1)
                            mMatchButton.setOnClickListener {
                                var matchID = sportMatchDetailResponse.data?.id ?: 0
                                onClickPlayer(matchID, "live")
                            }

                        } else {
                            mMatchButton.setTextColor(this.let {
                                ContextCompat.getColor(it, R.color.gray_B0B0B0)
                            })
                            ViewUtil.setRediusForView(mMatchButton, this,8f,R.color.gray_6B6B6B)

                        }
                        // The timer receives the remaining milliseconds, this activity and the
                        // full response.
                        CountdownTimer(deadline, this,sportMatchDetailResponse).start()
                    }
                }

            }
            "completed" -> {
                // A finished match shows only the title row with the ended text; the button and
                // countdown are hidden.
                mTitleLinearLayout.visibility = View.VISIBLE
                mTitleTextView.visibility = View.VISIBLE
                mTitleTextView.text = getString(R.string.match_ended)
                mMatchDateTextView.visibility = View.GONE
                mMatchLiveTextView.visibility = View.GONE
                mSportImageView.visibility = View.GONE
                mMatchDetailTextView.visibility = View.GONE
                mMatchDescriptionTextView.visibility = View.GONE
                mMatchButton.visibility = View.GONE
                mMinutesBeforeMatchTextView.visibility = View.GONE
                mCountdownLinearLayout.visibility = View.GONE
            }
            "postponed" -> {
                // Postponed and cancelled differ only in the title string; both strike through the
                // time, show the sport image and grey out the button without a listener.
                mTitleLinearLayout.visibility = View.VISIBLE
                mTitleTextView.text = getString(R.string.match_postponed)
                mMatchDateTextView.text = setMatchTime(dateMatchTime)
                // The flag is OR'd into the existing paint flags so other flags on the view are
                // kept while the time is struck through.
                mMatchDateTextView.paintFlags =
                    mMatchDateTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                mMatchLiveTextView.visibility = View.GONE
                mSportImageView.visibility = View.VISIBLE
                mMatchDetailTextView.text = getString(R.string.match_cancelled)
                mMatchDescriptionTextView.visibility = View.GONE
                mMatchButton.text = getString(R.string.watch_live)
                mMatchButton.setTextColor(this.let {
                    ContextCompat.getColor(it, R.color.gray_B0B0B0)
                })
                ViewUtil.setRediusForView(mMatchButton, this,8f,R.color.gray_6B6B6B)
                mMinutesBeforeMatchTextView.visibility = View.GONE
                mCountdownLinearLayout.visibility = View.GONE
            }
            "cancelled" -> {
                mTitleLinearLayout.visibility = View.VISIBLE
                mTitleTextView.text = getString(R.string.cancelled)
                mMatchDateTextView.text = setMatchTime(dateMatchTime)
                mMatchDateTextView.paintFlags =
                    mMatchDateTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                mMatchLiveTextView.visibility = View.GONE
                mSportImageView.visibility = View.VISIBLE
                mMatchDetailTextView.text = getString(R.string.match_cancelled)
                mMatchDescriptionTextView.visibility = View.GONE
                mMatchButton.text = getString(R.string.watch_live)
                mMatchButton.setTextColor(this.let {
                    ContextCompat.getColor(it, R.color.gray_B0B0B0)
                })
                ViewUtil.setRediusForView(mMatchButton, this,8f,R.color.gray_6B6B6B)
                mMinutesBeforeMatchTextView.visibility = View.GONE
                mCountdownLinearLayout.visibility = View.GONE
            }
            "live" -> {
                // Live hides the date and title but shows the live badge, the orange stroked
                // button and the hour, minute and second countdown parts; no timer is started and
                // no countdown values are set in this branch.
                mTitleLinearLayout.visibility = View.VISIBLE
                mTitleTextView.visibility = View.GONE
                mMatchDateTextView.visibility = View.GONE
                mMatchLiveTextView.visibility = View.VISIBLE
                mSportImageView.visibility = View.GONE
                mMatchDetailTextView.text = getString(R.string.match_starting_in)
                mMatchDetailTextView.setTextColor(this.let {
                    ContextCompat.getColor(it, R.color.gray_B0B0B0)
                })
                mMatchDescriptionTextView.visibility = View.GONE
                mMatchButton.text = getString(R.string.watch_live)
                mMatchButton.setTextColor(this.let {
                    ContextCompat.getColor(it, R.color.white)
                })
                ViewUtil.setStrokeRadiusForView(
                    mMatchButton, this,8f, R.color.orange_EB3606,
                    R.color.white,
                    1)

                mMinutesBeforeMatchTextView.visibility = View.VISIBLE
                mCountdownLinearLayout.visibility = View.VISIBLE
                mCountdownDaysLinearLayout.visibility = View.GONE
                mCountdownHoursLinearLayout.visibility = View.VISIBLE
                mCountdownMinutesLinearLayout.visibility = View.VISIBLE
                mCountdownSecondLinearLayout.visibility = View.VISIBLE
                mMatchButton.setOnClickListener {
                    var matchID = sportMatchDetailResponse.data?.id ?: 0
                    onClickPlayer(matchID, "live")
                }
            }
            "suspended" -> {


                // Suspended keeps the live badge and an active play button but hides the countdown
                // and shows the suspension text and detail.
                mTitleLinearLayout.visibility = View.VISIBLE
                mTitleTextView.visibility = View.GONE
                mMatchDateTextView.visibility = View.GONE
                mMatchLiveTextView.visibility = View.VISIBLE

                mSportImageView.visibility = View.VISIBLE
                mMatchDetailTextView.text = getString(R.string.match_suspended)
                mMatchDescriptionTextView.text = getString(R.string.match_suspended_detail)
                mMatchButton.text = getString(R.string.watch_live)
                mMatchButton.setTextColor(this.let {
                    ContextCompat.getColor(it, R.color.white)
                })

                ViewUtil.setStrokeRadiusForView(
                    mMatchButton, this,8f, R.color.orange_EB3606,
                    R.color.white,
                    1)

                mMinutesBeforeMatchTextView.visibility = View.GONE
                mCountdownLinearLayout.visibility = View.GONE
                mMatchButton.setOnClickListener {
                    var matchID = sportMatchDetailResponse.data?.id ?: 0
                    onClickPlayer(matchID, "live")
                }
            }
            else -> {
                // For an unknown status the team views, title row and button are hidden, leaving
                // only the sport image and a not-live message.
                mHomeTeamImageView.visibility = View.GONE
                mHomeTeamTextView.visibility = View.GONE
                mAwayTeamImageView.visibility = View.GONE
                mAwayTeamTextView.visibility = View.GONE

                mTitleLinearLayout.visibility = View.GONE
                mMatchLiveTextView.visibility = View.GONE
                mSportImageView.visibility = View.VISIBLE
                mMatchDetailTextView.text = getString(R.string.not_match_live)
                mMatchDescriptionTextView.visibility = View.GONE
                mMatchButton.visibility = View.GONE
                mMinutesBeforeMatchTextView.visibility = View.GONE
                mCountdownLinearLayout.visibility = View.GONE
                mCountdownDaysLinearLayout.visibility = View.GONE
            }
        }
    }



    /**
     * Builds the dialog text in order of preference: a server error element first, then a code-0
     * disconnect message, then a generic error with the code.
     */
    private fun handleMatchDetailFailed(
        code: Int,
        message: String,
        errorElement: ErrorElement?
    ) {
        Timber.d("Get home feed failed code : $code , message : $message")
        hideLoading()


        var title: String
        var body: String
        // Worked example: with an error element, HTTP code 500, element code E1 and message X, the
        // body reads "(500) E1 : X" and the title comes from the element.
        if (errorElement != null) {
            title = errorElement.title
            body = "($code) ${errorElement.code} : ${errorElement.message}"
        } else {
            // Code 0 with no error element is treated as no connection and shows the disconnect
            // strings instead of a numbered message.
            if (code == 0) {
                title = getString(R.string.disconnect_title)
                body = getString(R.string.disconnect_description)
            } else {
                title = getString(R.string.general_error_message)
                // Worked example: code 404 with message "Not found" gives the body "(404) Not
                // found".
                body = "($code) $message"
            }
        }

        // The dialog is built with empty strings for its third and fourth arguments and true for
        // its last argument, as in the null-data case above.
        var dialog = TVMessageDialogFullScreenFragment(
            title,
            body,
            "",
            "",
            true
        )
        dialog.show(supportFragmentManager, TVMessageDialogFullScreenFragment::class.simpleName)
    }

    private fun showLoading() {
        mLoadingProgressBar.visibility = View.VISIBLE
        mLoadingProgressBar.animate()
    }

    private fun hideLoading() {
        mLoadingProgressBar.visibility = View.VISIBLE
        mLoadingProgressBar.visibility = View.GONE
    }

    /**
     * Returns the match date as three space-separated tokens, or an empty string if any of the
     * first three tokens is empty.
     */
    private fun setMatchDate(matchDateString: String) : String {
        var formatter = ""
        // The language comes from the app's selected language code, falling back to the device
        // default language when that code is empty.
        val language: String = if (Config.getInstance(this).selectedLanguageElement.code.isEmpty()) {
            Locale.getDefault().language
        } else {
            Config.getInstance(this).selectedLanguageElement.code
        }

        if (language == "th") {
            // The Thai path uses the Thai formatter, and the code reads tokens 0 to 2 by index, so
            // it needs at least three space-separated parts.
            val dateArray = Utils.formatExpireDateTH(matchDateString).split(" ")
            if (dateArray[0].isNotEmpty() && dateArray[1].isNotEmpty() && dateArray[2].isNotEmpty()) {
                // Thai dates show the Buddhist era year
                formatter = "${dateArray[0]} ${dateArray[1]} ${(dateArray[2].toInt() + 543)}"
            }
        } else {
            val dateArray = Utils.formatExpireDate(matchDateString).split(" ")
            if (dateArray[0].isNotEmpty() && dateArray[1].isNotEmpty() && dateArray[2].isNotEmpty()) {
                formatter = "${dateArray[0]} ${dateArray[1]} ${dateArray[2]}"
            }
        }
        return formatter
    }

    /**
     * Returns the fourth space-separated token of the formatted date, which setMatchDate does not
     * use; it always uses the non-Thai formatter, whatever the language.
     */
    private fun setMatchTime(matchDateString: String) : String {
        val dateArray = Utils.formatExpireDate(matchDateString).split(" ")
        var formatter = ""
        // Reading index 3 needs at least four tokens in the formatted string.
        if (dateArray[3].isNotEmpty()) {
            formatter =  dateArray[3]
        }
        return formatter
    }


    /**
     * Parses an ISO-style timestamp and splits the time left until it into days, hours, minutes
     * and seconds; it returns null for a past time or any parse error.
     */
    private fun getDurationFromNowToTarget(isoDateTime: String): DurationResult? {
        try {
            // Every "T" becomes a space and only the "+07:00" offset is rewritten to "+0700", so
            // the text fits the pattern below with its offset as a separate field.
            val cleanDate = isoDateTime
                .replace("T", " ")
                .replace("+07:00", " +0700")

            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault())
            // GMT+7 is the time zone used when the text carries no zone of its own; a parsed
            // offset takes effect over it.
            dateFormat.timeZone = TimeZone.getTimeZone("GMT+7")

            val futureDate: Date = dateFormat.parse(cleanDate) ?: return null
            val now = Date()

            val diffMillis = futureDate.time - now.time
            // A time in the past returns null, so the caller shows no countdown parts and starts
            // no timer.
            if (diffMillis < 0) return null

            // Worked example: a difference of 90,061,000 ms gives 1 day, 25 total hours % 24 = 1,
            // 1501 total minutes % 60 = 1 and 90,061 total seconds % 60 = 1.
            val days = TimeUnit.MILLISECONDS.toDays(diffMillis)
            val hours = TimeUnit.MILLISECONDS.toHours(diffMillis) % 24
            val minutes = TimeUnit.MILLISECONDS.toMinutes(diffMillis) % 60
            val seconds = TimeUnit.MILLISECONDS.toSeconds(diffMillis) % 60

            return DurationResult(days, hours, minutes, seconds)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Opens the sport player for the given match ID and watch mode, then swaps the default
     * transition for a fade; every caller here passes "live".
     */
    private fun onClickPlayer(atItemID : Int, watchMode : String) {

        TVMonomaxPlayerActivity.startTVSportPlayerActivity(this, atItemID, watchMode)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out)
    }

}
