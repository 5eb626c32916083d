/*
 * List row presenter with focus zoom factor 2 and focus dimming, which moves each bound row's
 * selection to a fixed starting position.
 */
package com.misazo.activity.tv.presenter

import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter

class CustomRowPresenter(var mInitialSelectPosition: Int = 0) :
    ListRowPresenter(2, true) {



    /**
     * Each bind resets the selection to mInitialSelectPosition, which defaults to 0.
     */
    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any?) {
        super.onBindRowViewHolder(holder, item)
        (holder as ListRowPresenter.ViewHolder).gridView.selectedPosition = mInitialSelectPosition;

    }

}
