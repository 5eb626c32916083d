/*
 * A Leanback card used for menu buttons that, beyond the base card, only logs selection changes.
 */
package com.misazo.activity.tv.customui

import android.content.Context
import androidx.leanback.widget.BaseCardView
import timber.log.Timber

/**
 * Card view used for menu buttons
 */
class MenuButtonCardView(context: Context)  : BaseCardView(context) {




    /**
     * Calls super first so the selection state applies before it is logged.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        Timber.d("menu got selected : $selected")
    }

    companion object {
        val TAG = MenuButtonCardView::class.java.simpleName
    }
}
