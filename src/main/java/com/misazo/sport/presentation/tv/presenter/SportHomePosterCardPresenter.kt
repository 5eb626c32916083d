/*
 * Binds home-screen sport entries onto leanback cards sized by the constructor's width and height.
 * It chooses a competition-logo, match-poster or video-poster layout from layoutType, or builds a
 * clear-filter or see-more card when the item is a plain String. onCreateViewHolder makes one
 * SportHomeImageCardView per holder; onBindViewHolder resets its sub-layouts, fills them, and
 * wires clicks to the delegate. For a match starting within a day it starts a per-holder
 * CountDownTimer, which the next bind or onUnbindViewHolder cancels. Competition cards toggle
 * slugs inside the set CommonConfig keeps for the selected sub-profile, so selection state lives
 * in that shared map, not in the presenter.
 */
package com.misazo.sport.presentation.tv.presenter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.data.config.CommonConfig
import com.misazo.data.config.util.AppLanguage
import com.misazo.sport.R
import com.misazo.sport.data.model.home.SportsHomeItem
import com.misazo.sport.presentation.tv.TVSportHomeFragment
import com.misazo.ui.util.ViewUtil
import com.misazo.ui.util.datetime.DateTimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import jp.wasabeef.blurry.Blurry
import timber.log.Timber

/**
 * width and height become the FrameLayout size of every bound card, activity feeds Glide and the
 * stroke helper, and context resolves display strings; layoutType is fixed per presenter, so every
 * SportsHomeItem it binds uses the same layout branch.
 */
class SportHomePosterCardPresenter(var tvSportHomeFragment: TVSportHomeFragment,
                                   var activity: Activity,
                                   var context: Context,var  delegate: SportHomePosterCardPresenterDelegate?,
                                   var width: Int,
                                    var height: Int,
                                   var mGlideBackgroundSportHomeManager: GlideBackgroundSportHomeManager?,
                                   var sectionType: String?,var sectionTitle: String?,
                                   var layoutType : String?,
                                   var contentType: String?
) : Presenter() {
    companion object {
        private var mContext: Context? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup): SportHomePosterViewHolder {
        mContext = parent.context
        // mContext is shared across instances and holds the parent's context only while the card is built.
        val cardView = SportHomeImageCardView(mContext!!)
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        cardView.background = ContextCompat.getDrawable(mContext!!, R.drawable.focus_border)
        // When no background manager is given, the card's own value is left untouched.
        mGlideBackgroundSportHomeManager?.let {
            cardView.glideBackgroundSportHomeManager = it
        }
        mContext = null
        return SportHomePosterViewHolder(cardView)
    }

    /**
     * days holds whole days, while hours, minutes and seconds are remainders within the last day,
     * so hours stays in 0..23 and minutes and seconds in 0..59.
     */
    data class DurationResult(val days: Long, val hours: Long, val minutes: Long, val seconds: Long)

    class SportHomePosterViewHolder(view: View) : ViewHolder(view) {
        val cardView: SportHomeImageCardView
        var sport: SportsHomeItem? = null
        var contentTypeMore: String? = null
        /**
         * Each holder owns at most one running timer; it is cancelled on rebind and on unbind so a
         * recycled card never shows another item's countdown.
         */
        var countdownTimer: CountDownTimer? = null

        init {
            cardView = view as SportHomeImageCardView
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        Timber.d("Handle on sport item : $item")
        if(item is SportsHomeItem){
            Timber.d("Handle on SportsHomeItem $width, $height")
            var sport = item as SportsHomeItem
            (viewHolder as SportHomePosterViewHolder).sport = sport
            // String interpolation turns a null profile id into the key "null" rather than
            // failing.
            val selectedSubProfileId = "${CommonConfig.selectedSubProfileId}"
            val selectedCompetitionsMap = CommonConfig.selectedCompetitionsByProfile

            // getOrPut stores an empty set for a profile seen for the first time and returns the
            // set held in the map, so later adds and removes change CommonConfig state directly.
            val selectedIds = selectedCompetitionsMap.getOrPut(selectedSubProfileId) {
                mutableSetOf()
            }

            // The holder may have shown a String "more" card before, so the view-more layout is
            // hidden first.
            viewHolder.cardView.viewMoreLinearLayout.visibility = View.GONE
            viewHolder.countdownTimer?.cancel()
            viewHolder.countdownTimer = null
            val layoutParams = FrameLayout.LayoutParams(width, height)
            val selectedSlugs: MutableSet<String> = selectedIds
            if(layoutType == "competition") {
                // A null slug becomes the text "null", which is still used as a set member.
                val currentSlug = "${sport.slug}"
                val logoSquare = "${sport.logoSquare}"
                val isSelected = selectedSlugs.contains(currentSlug)
                viewHolder.cardView.competitionRelativeLayout.visibility = View.VISIBLE
                viewHolder.cardView.matchRelativeLayout.visibility = View.GONE
                Glide.with(activity)
                    .load(logoSquare)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .error(R.drawable.img_monomax_placeholder)
                    .into(viewHolder.cardView.circularImageView)

                viewHolder.cardView.circularTextView.text = sport.name

                // Cut the name to two lines and end it with an ellipsis
                viewHolder.cardView.circularTextView.post {
                    if (viewHolder.cardView.circularTextView.lineCount > 2) {
                        try {
                            val endN = viewHolder.cardView.circularTextView.layout.getLineVisibleEnd(2 - 1)
                            val shortText = sport.name?.substring(0, endN - "...".length) + "..."
                            viewHolder.cardView.circularTextView.text = shortText
                        } catch (e: java.lang.Exception) {
                            Timber.d("keyword error : " + e.localizedMessage);
                        }
                    }
                }
                ViewUtil.setStrokeRadiusForView(viewHolder.cardView.circularView,activity,150f,R.color.gray_242424,R.color.black_3A3A3AF,2)
                // The delegate is told first, then the slug is toggled in the shared set; adding
                // draws a 4px white stroke and removing a 4px dark stroke, while the unselected
                // default from the line above is 2px.
                viewHolder.cardView.setOnClickListener {
                    delegate?.onClickSelectCompetition(sport)
                    if (!selectedSlugs.contains(currentSlug)) {
                        selectedSlugs.add(currentSlug)
                        ViewUtil.setStrokeRadiusForView(viewHolder.cardView.circularView,activity,150f,R.color.grayTertiaryHover,R.color.white,4)
                    } else {
                        selectedSlugs.remove(currentSlug)
                        ViewUtil.setStrokeRadiusForView(viewHolder.cardView.circularView,activity,150f,R.color.grayTertiaryHover,R.color.black_3A3A3AF,4)
                    }
                }
                // On rebind an already selected slug gets the white stroke back, so selection
                // survives recycling and scrolling.
                if(isSelected){
                    ViewUtil.setStrokeRadiusForView(viewHolder.cardView.circularView,activity,150f,R.color.grayTertiaryHover,R.color.white,4)
                }
            }else if(layoutType == "match"){
                val matchDate = "${sport.matchDate}"
                // The old listener is cleared so that only live and upcoming matches stay
                // clickable; any other status leaves the card without a click action.
                viewHolder.cardView.setOnClickListener(null)
                if(sport.matchStatus == "live"){
                    viewHolder.cardView.liveTextView.visibility = View.VISIBLE
                    viewHolder.cardView.setOnClickListener {
                        // Nothing happens on click unless the item has a track; a missing id is
                        // sent as 0.
                        sport.track?.let {track->
                            delegate?.onClickPlayer(sport.id?.toInt()?:0,"live",track)
                        }
                    }
                }else{
                    viewHolder.cardView.liveTextView.visibility = View.INVISIBLE
                }
                if(sport.matchStatus == "upcoming"){
                    viewHolder.countdownTimer?.cancel()
                    viewHolder.countdownTimer = null

                    viewHolder.cardView.startInTextView.text = ""
                    viewHolder.cardView.startInTextView.visibility = View.GONE
                    // A null result, for a past start or an unparsable date, leaves the start
                    // label empty and hidden.
                    getDurationFromNowToTarget(matchDate)?.let {
                        var totalMillis: Long = (((it.hours * 3600) + (it.minutes * 60) + it.seconds) * 1000)
                        // Example: a start 1 day 3 hours away shows the day count with the
                        // singular string, 2 days or more use the plural, and no timer is started.
                        if(it.days > 0){
                            val day =  if(it.days.toInt() == 1 ) context.getString(R.string.day) else context.getString(R.string.days)
                            viewHolder.cardView.startInTextView.text = "${it.days} $day"
                            viewHolder.cardView.startInTextView.visibility = View.VISIBLE
                        }else{
                            // Example: 2 h 5 m 30 s left gives totalMillis = (7200 + 300 + 30) *
                            // 1000 = 7,530,000, and the first tick shows 02:05:30, then counts
                            // down once per second.
                            viewHolder.countdownTimer = object : CountDownTimer(totalMillis, 1000) {
                                override fun onTick(millisUntilFinished: Long) {
                                    val hours = millisUntilFinished / (1000 * 60 * 60)
                                    val minutes = (millisUntilFinished / (1000 * 60)) % 60
                                    val seconds = (millisUntilFinished / 1000) % 60
                                    viewHolder.cardView.startInTextView.text = String.format("เริ่มใน %02d:%02d:%02d", hours, minutes, seconds)
                                    viewHolder.cardView.startInTextView.visibility = View.VISIBLE
                                }

                                override fun onFinish() {
                                    viewHolder.cardView.startInTextView.text = "00:00:00"
                                }
                            }.apply { start() }
                        }
                    }
                    // An upcoming match opens through onClick with the id instead of the player,
                    // replacing any listener set above.
                    viewHolder.cardView.setOnClickListener {
                        delegate?.onClick(sport.id?.toInt() ?: 0)
                    }
                }else{
                    viewHolder.cardView.startInTextView.visibility = View.INVISIBLE
                }
                val thumbnail = "${sport.thumbnailUrl}"
                viewHolder.cardView.competitionRelativeLayout.visibility = View.GONE
                viewHolder.cardView.matchRelativeLayout.visibility = View.VISIBLE
                viewHolder.cardView.vdoTimeTextView.visibility = View.INVISIBLE
                viewHolder.cardView.competitionTextView.text = sport.competitionInfo?.name ?: ""
                viewHolder.cardView.nameTextView.text = "${sport.homeTeam?.name} VS ${sport.awayTeam?.name}"
                // The delegate's formatted date has its " - " separator turned into a single
                // space.
                viewHolder.cardView.timeTextView.text = DateTimeUtils.convertToDisplayDateTime(matchDate, AppLanguage.getDeviceLanguage()).replace(" - ", " ")
                Glide.with(activity)
                    .load(thumbnail)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .error(R.drawable.img_monomax_placeholder)
                    .thumbnail(0.1f)
                    .into(viewHolder.cardView.mainImageView)
            }else if(layoutType == "vod"){
                val thumbnail = "${sport.thumbnailUrl}"
                viewHolder.cardView.competitionRelativeLayout.visibility = View.GONE
                viewHolder.cardView.matchRelativeLayout.visibility = View.VISIBLE
                viewHolder.cardView.vdoTimeTextView.visibility = View.VISIBLE
                viewHolder.cardView.liveTextView.visibility = View.INVISIBLE
                viewHolder.cardView.startInTextView.visibility = View.INVISIBLE
                ViewUtil.setStrokeRadiusForView(viewHolder.cardView.vdoTimeTextView,activity,8f,R.color.black_3A3A3AF,R.color.clear,0)
                // duration is read as seconds, e.g. 3725 shows as 1:02:05; a null duration leaves
                // the label empty.
                viewHolder.cardView.vdoTimeTextView.text = sport.duration?.let {
                    convertDurationToTime(
                        it.toInt()
                    )
                } ?: ""
                viewHolder.cardView.competitionTextView.text = sport.categoryDisplay ?: ""
                viewHolder.cardView.nameTextView.text = sport.title ?: ""
                viewHolder.cardView.timeTextView.text = getTimeAgo(sport.createdAt)
                viewHolder.cardView.setOnClickListener {
                    sport.track?.let {track->
                        delegate?.onClickPlayer(sport.id?.toInt()?:0,"vod",track)
                    }
                }
                Glide.with(activity)
                    .load(thumbnail)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .error(R.drawable.img_monomax_placeholder)
                    .thumbnail(0.1f)
                    .into(viewHolder.cardView.mainImageView)
            }
            val watchTierAllowed = sport.watchTierAllowed
            // Only an explicit false shows the VIP badge; null is treated like true.
            if(watchTierAllowed == false){
                viewHolder.cardView.vipImageView.visibility = View.VISIBLE
            }else{
                viewHolder.cardView.vipImageView.visibility = View.GONE
            }
            // These values are passed to the card on every bind, after the layout branch, so any
            // branch leaves the card with the current item and section.
            viewHolder.cardView.activity = activity
            viewHolder.cardView.sportElement = sport
            viewHolder.cardView.sectionType = sectionType
            viewHolder.cardView.sectionTitle = sectionTitle
            viewHolder.cardView.layoutType = layoutType
            viewHolder.cardView.layoutParams = layoutParams
        }else if(item is String){
            val more = item
            (viewHolder as SportHomePosterViewHolder).contentTypeMore = more
            Timber.d("Handle on see more : $more")
            viewHolder.cardView.isMore = true
            viewHolder.cardView.activity = activity
            val layoutParams = FrameLayout.LayoutParams(width, height)
            viewHolder.cardView.layoutParams = layoutParams
            // The clear-filter card reuses the circular competition layout with a fixed icon and
            // label and calls onClickClearCompetition.
            if(more == "clear_competition"){
                viewHolder.cardView.layoutType = "competition"
                viewHolder.cardView.viewMoreLinearLayout.visibility = View.GONE
                viewHolder.cardView.competitionRelativeLayout.visibility = View.VISIBLE
                viewHolder.cardView.matchRelativeLayout.visibility = View.GONE

                ViewUtil.setStrokeRadiusForView(viewHolder.cardView.circularView,activity,150f,R.color.gray_242424,R.color.black_3A3A3AF,2)
                Glide.with(activity)
                    .load(R.drawable.baseline_remove_filter_80)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .error(R.drawable.img_monomax_placeholder)
                    .into(viewHolder.cardView.circularImageView)
                viewHolder.cardView.circularTextView.text = context.getString(R.string.clear_filter)
                viewHolder.cardView.setOnClickListener {
                    delegate?.onClickClearCompetition()
                }
            }else{
                viewHolder.cardView.viewMoreLinearLayout.visibility = View.VISIBLE
                viewHolder.cardView.competitionRelativeLayout.visibility = View.GONE
                viewHolder.cardView.matchRelativeLayout.visibility = View.GONE
                viewHolder.cardView.setOnClickListener {
                    // Before onClickMore runs, the card's root view is blurred at radius 10 with
                    // sampling 8 and a translucent black tint, built off the main thread and faded
                    // in over 500 ms.
                    val containerGroup = viewHolder.cardView.rootView as ViewGroup
                    Blurry.with(context).radius(10).sampling(8)
                        .color(Color.argb(66, 0, 0, 0)).async().animate(500)
                        .onto(containerGroup);
                    delegate?.onClickMore(more)
                }
                // The more icon is loaded with the presenter's context rather than the activity
                // used elsewhere.
                Glide.with(context).load(R.drawable.baseline_more_29).into(viewHolder.cardView.viewMoreImageView)
            }
        }
    }

    /**
     * Stops the countdown as the card leaves the row, so its ticks no longer write to a recycled
     * view.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        (viewHolder as? SportHomePosterViewHolder)?.let {
            it.countdownTimer?.cancel()
            it.countdownTimer = null
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
    }

    /**
     * Example: 3725 gives hours 1, minutes 2, seconds 5, so "1:02:05"; 125 gives "02:05". Minutes
     * and seconds are zero-padded, hours are not.
     */
    private fun convertDurationToTime(duration: Int): String {
        val hours = duration / 3600
        val minutes = (duration % 3600) / 60
        val seconds = duration % 60

        val formattedMinutes = if (minutes < 10) "0$minutes" else "$minutes"
        val formattedSeconds = if (seconds < 10) "0$seconds" else "$seconds"


        // The hours part is dropped entirely when the duration is under one hour.
        return if (hours != 0) {
            "$hours:$formattedMinutes:$formattedSeconds"
        } else {
            "$formattedMinutes:$formattedSeconds"
        }
    }

    private fun getDurationFromNowToTarget(startTimeIso: String): DurationResult? {
        return try {
            // The ISO "T" becomes a space and a "+07:00" offset becomes " +0700", so the text fits
            // the "yyyy-MM-dd HH:mm:ss Z" pattern below; a string in any other shape fails to
            // parse and returns null through the catch.
            val cleanTime =  startTimeIso.replace("T", " ").replace("+07:00", " +0700")
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault())
            sdf.timeZone = TimeZone.getTimeZone("GMT+7")

            val targetDate = sdf.parse(cleanTime) ?: return null
            val currentTime = Date()
            val diffMillis = targetDate.time - currentTime.time

            // A start time already passed yields null, so callers show no countdown.
            if (diffMillis < 0) return null

            // Example: diffMillis 90,061,000 splits into 1 day, 1 hour, 1 minute and 1 second,
            // each lower unit taken modulo the next.
            val days = TimeUnit.MILLISECONDS.toDays(diffMillis)
            val hours = TimeUnit.MILLISECONDS.toHours(diffMillis) % 24
            val minutes = TimeUnit.MILLISECONDS.toMinutes(diffMillis) % 60
            val seconds = TimeUnit.MILLISECONDS.toSeconds(diffMillis) % 60

            DurationResult(days, hours, minutes, seconds)

        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun getTimeAgo(matchDate: String?): String {
        if (matchDate.isNullOrEmpty()) return ""

        return try {
            // The XXX pattern expects an ISO offset such as +07:00 or Z at the end; a timestamp
            // without one falls to the catch and yields "".
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault())
            val date = format.parse(matchDate) ?: return ""

            val now = Date().time
            val diff = now - date.time

            val minute = 60 * 1000L
            val hour = 60 * minute
            val day = 24 * hour
            val week = 7 * day
            val month = 30 * day
            val year = 365 * day

            // The first unit with a nonzero quotient wins, using 30-day months and 365-day years;
            // e.g. 10 days ago gives 1 week, not 10 days. A future timestamp makes every quotient
            // zero or negative and falls to the not_long_ago text.
            val result = when {
                diff / year > 0 -> "${(diff / year)} ${context.getString(R.string.year_ago)}"
                diff / month > 0 -> "${(diff / month)} ${context.getString(R.string.month_ago)}"
                diff / week > 0 -> "${(diff / week)} ${context.getString(R.string.weeks_ago)}"
                diff / day > 0 -> "${(diff / day)} ${context.getString(R.string.days_ago)}"
                diff / hour > 0 -> "${(diff / hour)} ${context.getString(R.string.hours_ago)}"
                diff / minute > 0 -> "${(diff / minute)} ${context.getString(R.string.minutes_ago)}"
                else -> context.getString(R.string.not_long_ago)
            }
            result
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Adds nothing to the base Presenter behaviour; card clicks are instead set directly on the
     * card view in onBindViewHolder.
     */
    override fun setOnClickListener(viewHolder: ViewHolder, listener: View.OnClickListener?) {
        super.setOnClickListener(viewHolder, listener)
    }

}
