/*
 * Shows upcoming items as poster cards in a Leanback row, each with a reminder toggle.
 * onCreateViewHolder builds a focusable card. onBindViewHolder loads the poster with Glide, seeds
 * the reminder state and installs focus and click listeners. Focus events restyle the card and ask
 * the optional background manager to update. Clicks go through onClick, which calls MonoMaxAPI to
 * add or delete the reminder. All instances share one companion map from item id to a
 * "true"/"false" string, and every redraw of the reminder label reads that map.
 */
package com.misazo.activity.tv.presenter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.leanback.widget.Presenter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.UpcomingData
import com.misazo.activity.tv.customui.GlideBackgroundUpcomingManager
import com.misazo.activity.tv.customui.UpcomingImageCardView

import timber.log.Timber

/**
 * width and height become every card's layout size on bind. A null glideBackgroundManager skips
 * all background updates on focus.
 */
class UpcomingPosterCardPresenter(
    var activity: Activity,
    var width: Int,
    var height: Int,
    var glideBackgroundManager: GlideBackgroundUpcomingManager?
) : Presenter() {
    /**
     * The branch is chosen by the map, not by upcomingData.has_reminder. Example: map "true" means
     * delete; the map becomes "false" at once; on success has_reminder becomes "false", so a later
     * rebind keeps that state.
     */
    private fun onClick(upcomingData: UpcomingData) {
        Timber.d("click here upcoming : " + upcomingData.id)
        // The reminder map is flipped before the request is sent, so the redraw in the click
        // listener right after onClick already shows the new state. The error callback shows the
        // message and restores the previous value in the map.
        if (MIsRemind.get(upcomingData.id.toString()) == "true") {
            //delete
            Timber.e("upcoming Delete Remind")
            MIsRemind.put(upcomingData.id.toString(), "false")
            MonoMaxAPI.deleteRemindUpcoming(
                activity,
                upcomingData.id!!,
                {
                    upcomingData.has_reminder = "false"
                    Toast.makeText(activity, R.string.mb_upcoming_remind_delete, Toast.LENGTH_SHORT)
                        .show()
                },
                {
                    MIsRemind.put(upcomingData.id.toString(), "true")
                    Toast.makeText(activity, it, Toast.LENGTH_SHORT)
                        .show()
                }
            )
        } else {
            //add
            Timber.e("upcoming Add Remind")
            // Any value other than "true" takes this add branch, including a missing key, for
            // which get returns null.
            MIsRemind.put(upcomingData.id.toString(), "true")
            MonoMaxAPI.addRemindUpcoming(
                activity,
                upcomingData.id!!,
                {
                    upcomingData.has_reminder = "true"
                    Toast.makeText(
                        activity,
                        R.string.mb_upcoming_remind_add_to_remind,
                        Toast.LENGTH_SHORT
                    ).show()
                },
                {
                    MIsRemind.put(upcomingData.id.toString(), "false")
                    Toast.makeText(activity, it, Toast.LENGTH_SHORT)
                        .show()
                }
            )
        }
    }

    /**
     * Holds the card for one item; the constructor throws ClassCastException unless the view is an
     * UpcomingImageCardView.
     */
    class UpcomingPosterViewHolder(view: View) : ViewHolder(view) {
        val cardView: UpcomingImageCardView
        var upcomingData: UpcomingData? = null
        val defaultCardImage: Drawable

        init {
            cardView = view as UpcomingImageCardView
            // mContext is non-null only inside onCreateViewHolder, so building a holder anywhere
            // else throws here.
            defaultCardImage = mContext!!.getResources().getDrawable(R.drawable.tv_splash)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): UpcomingPosterViewHolder {
        // This must run before the holder is built, because the holder's init reads the shared
        // mContext for its default image. The companion field is shared by every instance, so it
        // is cleared again once the holder is built.
        mContext = parent.context
        val cardView = UpcomingImageCardView(mContext!!)
        // Focusability lets D-pad focus reach the card, which is what fires the focus listener
        // installed on bind.
        cardView.setFocusable(true)
        cardView.setFocusableInTouchMode(true)
        // focus_border is only the initial background: the focus listener swaps in select_border
        // and sets null on blur.
        cardView.background = mContext?.getDrawable(R.drawable.focus_border)
        glideBackgroundManager?.let { cardView.glideBackgroundManager = it }
        val holder = UpcomingPosterViewHolder(cardView)
        mContext = null
        return holder
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // Throws ClassCastException if the row adapter holds anything other than UpcomingData.
        val data = item as UpcomingData
        Timber.d("Handle upcoming onBindViewHolder : $data}")
        val upcomingPosterCardView = viewHolder as UpcomingPosterViewHolder
        upcomingPosterCardView.upcomingData = data
        val params = FrameLayout.LayoutParams(width, height)
        // Every bind resets the map entry to the item's has_reminder value, which a successful
        // toggle updates. Both !! here throw if id or has_reminder is null.
        MIsRemind.put(data.id!!.toString(), data.has_reminder!!)
        upcomingPosterCardView.cardView.upcomingData = data
        upcomingPosterCardView.cardView.setLayoutParams(params)
        Glide.with(activity)
            .load(data.poster)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(upcomingPosterCardView.cardView.mainImageView)
        // Reminded items show a white label and check icon while unfocused; others hide the icon
        // and clear the text.
        if (data.has_reminder == "true") {
            upcomingPosterCardView.cardView.remindTextView.text =
                viewHolder.view.context.getString(R.string.mb_upcoming_remind_me)
            upcomingPosterCardView.cardView.remindTextView.setTextColor(Color.WHITE)
            upcomingPosterCardView.cardView.remindImageView.setVisibility(View.VISIBLE)
            Glide.with(activity).load(R.drawable.exo_ic_check)
                .into(upcomingPosterCardView.cardView.remindImageView)
        } else {
            upcomingPosterCardView.cardView.remindImageView.setVisibility(View.GONE)
            upcomingPosterCardView.cardView.remindTextView.text = ""
        }

        /**
         * Manage on focus UI
         */
        viewHolder.view
            .setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {

                    // Each bind replaces the listener left by the previous item in this recycled
                    // view. It reads the map when focus changes, so toggles made since the bind
                    // are shown.
                    Timber.d(
                        "has focus api : " + data.has_reminder + " map : " + MIsRemind.get(
                            data.id.toString()
                        )
                    )

                    // Update the bg and text by event data
                    glideBackgroundManager?.updateBackgroundWithDelay(data)

                    // Update the UI
                    (viewHolder as UpcomingPosterViewHolder).cardView.mainLinearLayout.setBackgroundColor(
                        Color.WHITE
                    )

                    viewHolder.view.background =
                        viewHolder.view.context.getDrawable(R.drawable.select_border)
                    // While focused, the icon is always visible: a black check if reminded,
                    // otherwise a black bell, drawn on the white background set just above.
                    viewHolder.cardView.remindImageView.setVisibility(View.VISIBLE)
                    viewHolder.cardView.remindTextView.setTextColor(Color.BLACK)

                    if (MIsRemind.get(data.id.toString()) == "true") {
                        viewHolder.cardView.remindTextView.text =
                            viewHolder.view.context.getString(R.string.mb_upcoming_remind_me)
                        Glide.with(activity).load(R.drawable.ic_check_black)
                            .into(viewHolder.cardView.remindImageView)
                    } else {
                        viewHolder.cardView.remindTextView.text =
                            viewHolder.view.context.getString(R.string.mb_upcoming_remind)
                        Glide.with(activity).load(R.drawable.ic_bell_black)
                            .into(viewHolder.cardView.remindImageView)

                    }

                } else {

                    // Blur clears the background completely rather than restoring focus_border.
                    viewHolder.view.background = null

                    (viewHolder as UpcomingPosterViewHolder).cardView.mainLinearLayout.setBackgroundColor(
                        Color.BLACK
                    )

                    // Focus lost, restore the unfocused UI by remind state
                    if (MIsRemind.get(data.id.toString()) == "true") {

                        // The label keeps the text set while focused; only its colour and icon
                        // change back to the unfocused style.
                        viewHolder.cardView.remindTextView.setTextColor(Color.WHITE)
                        Glide.with(activity).load(R.drawable.exo_ic_check)
                            .into(viewHolder.cardView.remindImageView)

                    } else {
                        // Not reminded and unfocused: the icon is hidden and the label emptied,
                        // matching the unbound look from onBindViewHolder.
                        viewHolder.cardView.remindImageView.setVisibility(View.GONE)
                        viewHolder.cardView.remindTextView.text = ""
                    }
                }
            }

        // onClick flips the map synchronously, so this branch draws the new state. Example: map
        // "false" means onClick sets "true", and the label becomes remind-me with a black check.
        // The error callback only updates the map, so a failed request shows on the next focus
        // change or bind.
        viewHolder.cardView.setOnClickListener {
            onClick(data)
            Timber.d(
                "Handle upcoming setOnClickListener : " + data.id + " : " + MIsRemind.get(data.id.toString())
            )
            if (MIsRemind.get(data.id.toString()) == "true") {
                (viewHolder as UpcomingPosterViewHolder).cardView.remindTextView.text =
                    viewHolder.view.context.getString(R.string.mb_upcoming_remind_me)
                Glide.with(activity).load(R.drawable.ic_check_black)
                    .into(viewHolder.cardView.remindImageView)
            } else {
                (viewHolder as UpcomingPosterViewHolder).cardView.remindTextView.text =
                    viewHolder.view.context.getString(R.string.mb_upcoming_remind)
                Glide.with(activity).load(R.drawable.ic_bell_black)
                    .into(viewHolder.cardView.remindImageView)
            }
        }
    }

    /**
     * Unbinding leaves listeners and images in place; the next bind overwrites them.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }

    override fun onViewAttachedToWindow(viewHolder: ViewHolder) {}
    /**
     * Delegates to the base Presenter unchanged.
     */
    override fun setOnClickListener(holder: ViewHolder, listener: View.OnClickListener) {
        super.setOnClickListener(holder, listener)
    }

    companion object {
        private val TAG = "MoviePosterCardPresenter"
        /**
         * Set at the start of onCreateViewHolder and cleared at its end, so it is non-null only
         * while a holder is being built.
         */
        private var mContext: Context? = null
        /** Whether each upcoming item (by id) has a reminder, as the API said and the clicks changed it. */
        private val MIsRemind = HashMap<String, String>()
    }
}
