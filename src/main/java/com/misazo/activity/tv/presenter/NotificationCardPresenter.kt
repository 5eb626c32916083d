/*
 * Builds Leanback cards for InboxItem notifications, each showing an image loaded through Glide
 * with the item's subject and message. Every bind gives the card a fixed size with right and
 * bottom margins, and sets new focus and click listeners that capture that bind's item. Gaining
 * focus draws a border and asks the optional background manager to update the background with a
 * delay for that item. A click checks target.page, ignoring case: "product" opens the detail
 * screen with the product id and "promotion" opens the web view with the target URL, while any
 * other page or a null target does nothing.
 */
package com.misazo.activity.tv.presenter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.leanback.widget.Presenter

import com.bumptech.glide.Glide
import com.misazo.activity.R
import com.misazo.activity.api.model.InboxItem
import com.misazo.activity.tv.customui.GlideBackgroundNotificationManager
import com.misazo.activity.tv.customui.NotificationCardView
import com.misazo.activity.tv.ui.TVDetailActivity
import com.misazo.activity.tv.ui.TVWebViewActivity

/**
 * Width and height are applied to every card at bind time, and glideBackgroundManager may be null,
 * in which case focus changes only the border.
 */
class NotificationCardPresenter(
    var activity: Activity,
    var width: Int, var height: Int, var glideBackgroundManager: GlideBackgroundNotificationManager?) : Presenter() {
    class NotificationCardViewHolder(view: View) : ViewHolder(view) {
        /**
         * Despite its name, this holds the whole NotificationCardView, and the cast relies on
         * onCreateViewHolder creating one.
         */
        var imageView: NotificationCardView = view as NotificationCardView
        var inboxData: InboxItem? = null

    }

    override fun onCreateViewHolder(parent: ViewGroup): NotificationCardViewHolder {
        val cardView: NotificationCardView = NotificationCardView(parent.context)
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        // The black background stays until the card first loses focus, when the focus listener
        // sets it to null.
        cardView.setBackgroundColor(parent.resources.getColor(R.color.black))
        return NotificationCardViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // Any item that is not an InboxItem makes this cast throw a ClassCastException.
        val inboxData = item as InboxItem

        val inboxViewHolder = viewHolder as NotificationCardViewHolder
        inboxViewHolder.inboxData = inboxData

        inboxViewHolder.inboxData = inboxData
        // FrameLayout.LayoutParams extends MarginLayoutParams, so setting these first lets the
        // next cast succeed, and the margins (right 6, bottom 10, in pixels) change that same
        // object.
        val params = FrameLayout.LayoutParams(width, height)
        inboxViewHolder.view.setLayoutParams(params)
        val marginLayoutParams = inboxViewHolder.view.layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.setMargins(0, 0, 6, 10)
        inboxViewHolder.imageView.inboxData = inboxData
        Glide
            .with(activity)
            .load(inboxData.image_url)
            .centerCrop()
            .into(inboxViewHolder.imageView.mainImageView)


        inboxViewHolder.imageView.titleTextView.text = inboxData.subject
        inboxViewHolder.imageView.messageTextView.text = inboxData.message


        // Losing focus removes the background entirely instead of restoring the black color set in
        // onCreateViewHolder.
        inboxViewHolder.view.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                inboxViewHolder.view.background = inboxViewHolder.view.context.getDrawable(R.drawable.select_border)
                glideBackgroundManager?.updateBackgroundWithDelay(inboxData)
            } else {
                (viewHolder as NotificationCardViewHolder?)?.view?.background = null
            }
        }

        inboxViewHolder.view.setOnClickListener(View.OnClickListener {
            // The two checks are independent, but page cannot equal both strings, so at most one
            // activity is started per click.
            if (inboxData.target != null && inboxData.target!!.page.equals("product", ignoreCase = true)) {
                val intent = Intent(activity, TVDetailActivity::class.java).apply {
                    // A missing product_id is sent as 0.
                    putExtra(TVDetailActivity.kProductID, inboxData.target!!.product_id ?: 0)
                }
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            if (inboxData.target != null && inboxData.target!!.page.equals("promotion", ignoreCase = true)) {
                val intent = Intent(activity, TVWebViewActivity::class.java).apply {
                    putExtra("TVWebViewActivityKUrl", inboxData.target!!.url)
                }
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }
        })


    }

    /**
     * Unbinding releases nothing, so the listeners set in the last bind stay on the view until it
     * is bound again.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}

    companion object {
        private val TAG = NotificationCardPresenter::class.java.simpleName
    }
}
