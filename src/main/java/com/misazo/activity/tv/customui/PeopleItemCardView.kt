/*
 * A TV card that shows one person's name in a single text view, with slots for a director or actor
 * element and a background manager. Selecting it only adds a border, and deselecting it cancels
 * the manager's timer and clears the border.
 */
package com.misazo.activity.tv.customui

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.misazo.activity.R
import com.misazo.activity.api.model.ActorsElement
import com.misazo.activity.api.model.DirectorsElement
import timber.log.Timber

class PeopleItemCardView(context: Context) : FrameLayout(context) {
    val TAG = "PeopleCardView"
    lateinit var peopleTextView: TextView
    var glideBackgroundManager: GlideBackgroundManager? = null
    var directorsElement: DirectorsElement? = null
    var actorsElement: ActorsElement? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.cell_tv_poster_people, this, true)
        peopleTextView = findViewById(R.id.cell_tv_people_text_view)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        Timber.d("I got selected  : $selected")
        // Selecting this card starts no background update, so the cancel on deselection only
        // affects timers that other code has started on the same manager.
        if (selected) {
            background = context.getDrawable(R.drawable.select_border)
        } else {
            glideBackgroundManager?.cancelTimer()
            background = null
        }
    }
}
