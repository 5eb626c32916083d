/*
 * Inflates a poster card for an upcoming item and reacts to its selection state. When selected, it
 * asks the optional background manager to update the backdrop after a delay using upcomingData,
 * and it draws a selection border. When deselected, it cancels that pending update and removes the
 * border. upcomingData must be set whenever glideBackgroundManager is set, because selection
 * dereferences it.
 */
package com.misazo.activity.tv.customui

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.misazo.activity.R
import com.misazo.activity.api.model.UpcomingData
import timber.log.Timber

class UpcomingImageCardView(context: Context) : FrameLayout(context) {
    val TAG = "UpcomingImageCardView"
    lateinit var mainImageView: ImageView
    lateinit var remindTextView: TextView
    lateinit var remindImageView: ImageView
    lateinit var mainLinearLayout: LinearLayout
    var glideBackgroundManager: GlideBackgroundUpcomingManager? = null
    var upcomingData: UpcomingData? = null
    init {
        // Inflating with attachToRoot true places the layout under this FrameLayout, so the
        // findViewById lookups below search the inflated views.
        LayoutInflater.from(context).inflate(R.layout.cell_tv_poster_upcoming, this, true)
        mainImageView = findViewById(R.id.cell_tv_poster_image_view)
        remindTextView = findViewById(R.id.cell_tv_poster_remind_text_view)
        remindImageView = findViewById(R.id.cell_tv_poster_remind_image_view)
        mainLinearLayout = findViewById(R.id.cell_tv_poster_linear_layout)
        // The reminder text starts empty, and nothing in this class fills it later.
        remindTextView.text = ""

    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        Timber.d("I got selected upcoming  : " + selected)
        if (selected) {
            // Selected: schedule the background update and highlight the card
            if (glideBackgroundManager != null) {
                Timber.d("Calling on selected callback upcoming")
                glideBackgroundManager?.updateBackgroundWithDelay(upcomingData!!)
            }
            // The border drawable is replaced on each selection, so selecting twice just applies
            // it again.
            setBackground(context.getDrawable(R.drawable.select_border))
        } else {
            // Deselected: cancel the pending background update and clear the highlight
            glideBackgroundManager?.cancelTimer()
            setBackground(null)
        }
    }
}
