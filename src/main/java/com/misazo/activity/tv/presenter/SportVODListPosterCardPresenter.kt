/*
 * Builds focusable Leanback image cards and fills them with VODData items for a sports
 * video-on-demand row. onCreateViewHolder makes one SportHomeImageCardView per holder, and
 * onBindViewHolder then writes the item into it: the thumbnail through Glide, a duration badge,
 * the competition name, the title, a relative "time ago" label and a VIP icon. A click goes to the
 * delegate with the item id and the tag "vod". A focus listener swaps the card border. The two
 * private helpers format the duration and the creation time for the bind step.
 */
package com.misazo.activity.tv.presenter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import com.misazo.activity.util.ViewUtil
import com.misazo.sport.data.model.vod.VODData
import com.misazo.sport.presentation.tv.presenter.SportHomeImageCardView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * width and height set the size of every card, and sectionType is copied onto each bound card;
 * when delegate is null, clicks do nothing.
 */
class SportVODListPosterCardPresenter(
    var activity: Activity,
    var context: Context,
    var delegate: SportVODListPosterCardPresenterDelegate?,
    var width: Int,
    var height: Int,
    private var sectionType: String?
) : Presenter() {

    /**
     * Holds the bound item next to its card, since the view must be a SportHomeImageCardView or
     * the cast in init throws.
     */
    class SportVODListViewHolder(view: View) : ViewHolder(view) {
        var sport: VODData? = null
        var cardView: SportHomeImageCardView

        init {
            this.cardView = view as SportHomeImageCardView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): SportVODListViewHolder {
        // Taken from the parent, so each card uses the context of the screen that holds it.
        val cardView = SportHomeImageCardView(parent.context)
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true

        return SportVODListViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {

        Timber.d("Handle on sport item : " + item)
        // The font is loaded again on every bind and applied to all six text views.
        var font = ResourcesCompat.getFont(activity, R.font.notosans);
        // An item that is not VODData leaves the card as it was, with no text, image or listeners
        // set.
        if (item is VODData) {
            (viewHolder as SportVODListViewHolder).sport = item

            viewHolder.cardView.competitionTextView.typeface = font
            viewHolder.cardView.nameTextView.typeface = font
            viewHolder.cardView.timeTextView.typeface = font
            viewHolder.cardView.liveTextView.typeface = font
            viewHolder.cardView.startInTextView.typeface = font
            viewHolder.cardView.vdoTimeTextView.typeface = font

            val spec = FrameLayout.LayoutParams(width,height)


            val thumbUrl = item.thumbnailUrl.toString()
            Glide.with(viewHolder.cardView.mainImageView)
                .load(thumbUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.drawable.no_image)
                .into(viewHolder.cardView.mainImageView)

            // Visibility is set on every bind so that a reused card shows only the duration badge
            // and not the live or start-in labels.
            viewHolder.cardView.vdoTimeTextView.visibility = View.VISIBLE
            viewHolder.cardView.liveTextView.visibility = View.INVISIBLE
            viewHolder.cardView.startInTextView.visibility = View.INVISIBLE

            ViewUtil.setRediusForView(
                viewHolder.cardView.vdoTimeTextView,
                activity,
                8F,
                R.color.black_3A3A3AF
            )

            Timber.d("player loading home feed sport  " + item)

            // The duration must not be null here, or the !! throws during binding.
            viewHolder.cardView.vdoTimeTextView.text =
                convertDurationToTime(item.duration!!)
            viewHolder.cardView.competitionTextView.text =
                item?.match?.competitionInfo?.name

            viewHolder.cardView.nameTextView.text = item.title
            viewHolder.cardView.timeTextView.text = getTimeAgo(item?.createdAt)

            viewHolder.cardView.setOnClickListener {
                // A missing id is sent as 0.
                delegate?.onClickPlayer(item.id ?: 0, "vod")
            }

            // The VIP icon shows only when watchTierAllowed is exactly false; a null value hides
            // it like true does.
            if (item.watchTierAllowed == false) {
                viewHolder.cardView.vipImageView.visibility = View.VISIBLE
            } else {
                viewHolder.cardView.vipImageView.visibility = View.GONE
            }


            viewHolder.cardView.sectionType = sectionType

            viewHolder.cardView.layoutParams = spec;

            // Each bind replaces the listener: gaining focus draws select_border and losing it
            // draws focus_border.
            viewHolder.cardView.setOnFocusChangeListener { view, b ->
                if (b) {
                    Timber.d("focus on ")
                    (viewHolder as SportVODListViewHolder).cardView.background =
                        ContextCompat.getDrawable(context, R.drawable.select_border)

                } else {
                    (viewHolder as SportVODListViewHolder).cardView.background =
                        ContextCompat.getDrawable(context, R.drawable.focus_border)
                }
            }

        }
    }


    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }

    override fun onViewAttachedToWindow(viewHolder: ViewHolder) {
    }

    override fun setOnClickListener(holder: ViewHolder?, listener: View.OnClickListener?) {
        super.setOnClickListener(holder, listener)
    }

    // Formats a duration in seconds as [h:]mm:ss
    private fun convertDurationToTime(duration: Int): String {
        // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, so "1:02:05"; 125
        // seconds has no hour part and gives "02:05".
        val hours: Int = duration / 3600
        val minutes: Int = duration % 3600 / 60
        val seconds: Int = duration % 60
        val hoursString  = if (minutes < 10) "0$minutes" else minutes.toString()
        val secondString  = if (seconds < 10) "0$seconds" else seconds.toString()
        return "${if (hours == 0) "" else "$hours:"}$hoursString:$secondString"
    }

    private fun getTimeAgo(mathDate: String?):String{
        var timeAgo = ""
        if (mathDate.isNullOrEmpty()) return timeAgo
        try {
            // The XXX pattern reads ISO offsets such as +07:00 or Z; text it cannot parse throws,
            // is caught below, and gives an empty string.
            val sdf = SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ssXXX", Locale.getDefault())
            val mathDateObject = sdf.parse(mathDate) ?: return timeAgo
            val date = Date()
            // The gap is counted in whole minutes, and each larger unit below is found by integer
            // division, so every unit rounds down.
            val timeLag = (date.time - mathDateObject.time) / 60000

            val getHour = timeLag / 60
            val getDay = getHour / 24
            val getWeeks = getDay / 7
            val getMonth = getDay / 30
            val getYear = getDay / 365
            // The largest non-zero unit wins. For example, 40 days gives a month count of 1 before
            // the weeks (5) are checked, and 3 days (4320 minutes) gives "3" plus the days_ago
            // text.
            if(getYear > 0){
               timeAgo = getYear.toString() + " " + context.getString(R.string.year_ago)
            }else if(getMonth > 0){
                timeAgo = getMonth.toString() + " " + context.getString(R.string.month_ago)
            }else if(getWeeks > 0){
                timeAgo  = getWeeks.toString() + " " + context.getString(R.string.weeks_ago)
            }else if(getDay > 0){
                timeAgo  = getDay.toString() + " " + context.getString(R.string.days_ago)
            }else if(getHour > 0){
                timeAgo  = getHour.toString() + " " + context.getString(R.string.hours_ago)
            }else if(timeLag > 0){
                timeAgo  = timeLag.toString() + " " + context.getString(R.string.minutes_ago)
            }else{
                timeAgo = context.getString(R.string.not_long_ago)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return timeAgo
    }
}
