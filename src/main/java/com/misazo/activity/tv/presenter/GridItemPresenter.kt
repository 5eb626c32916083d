/*
 * Shows String items as centered white text cells of a given pixel size. Each cell switches its
 * background to the primary color while focused and to the clear color when focus leaves.
 */
package com.misazo.activity.tv.presenter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.misazo.activity.R

class GridItemPresenter(
    var context: Context,
    var width: Int = 100,
    var height: Int = 100
) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val cardView = TextView(parent.context).apply {
            // Qualified this@ references pick the presenter's size and context instead of the
            // TextView's own properties inside apply.
            this.layoutParams = ViewGroup.LayoutParams(this@GridItemPresenter.width, this@GridItemPresenter.height)
            this.isFocusable = true
            this.isFocusableInTouchMode = true
            // The focus listener gives the only visual cue for selection, because the cell has no
            // focus drawable.
            this.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    v.setBackgroundColor(this@GridItemPresenter.context.resources.getColor(R.color.primaryColor))
                } else {
                    v.setBackgroundColor(this@GridItemPresenter.context.resources.getColor(R.color.clear))
                }
            }
            this.setTextColor(Color.WHITE)
            this.gravity = Gravity.CENTER
        }
        return Presenter.ViewHolder(cardView)
    }

    /**
     * Every item must be a String; other types throw ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder.view as TextView).text = item as String
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
    }
}
