/*
 * A focusable TV card that inflates a notification cell with an image, a title and a message, and
 * reacts to its selection state. When it is selected, it hands its inbox item to the attached
 * background manager for a delayed background update and draws a selection border. When it is
 * deselected, it cancels that manager's pending timer and removes the border. Callers fill the
 * views and set inboxData and the manager from outside.
 */
package com.misazo.activity.tv.customui

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.misazo.activity.R
import com.misazo.activity.api.model.InboxItem
import timber.log.Timber

class NotificationCardView(context: Context) : FrameLayout(context) {
    val TAG = "MovieImageCardView"
    lateinit var mainImageView: ImageView
    lateinit var titleTextView: TextView
    lateinit var messageTextView : TextView
    var inboxData: InboxItem? = null
    var glideBackgroundNotificationManager: GlideBackgroundNotificationManager? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.cell_tv_poster_notification, this, true)
        mainImageView = findViewById(R.id.cell_tv_poster_image_view)
        titleTextView = findViewById(R.id.tv_notification_text_view)
        messageTextView = findViewById(R.id.tv_notification_message_text_view)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        Timber.d("I got selected  : $selected")
        // Selecting and deselecting are handled as a pair, so a delayed update started here is
        // cancelled once the card loses selection.
        if (selected) {
            if(glideBackgroundNotificationManager != null) {
                Timber.d("Calling on selected callback")
                glideBackgroundNotificationManager?.updateBackgroundWithDelay(inboxData!!)
            }
            background = context.getDrawable(R.drawable.select_border)
        } else {
            glideBackgroundNotificationManager?.cancelTimer()
            background = null
        }
    }
}
