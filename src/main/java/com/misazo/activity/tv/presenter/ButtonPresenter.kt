/*
 * Leanback presenter that draws each String item as a focusable, clickable Button of a fixed size,
 * with white text and a border drawable that reacts to selection.
 */
package com.misazo.activity.tv.presenter

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import androidx.leanback.widget.Presenter
import com.misazo.activity.R

class ButtonPresenter(var context: Context, var width: Int = 100, var height: Int = 100) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val button = Button(parent.context).apply {
            // The width and height are raw layout params, so they are in pixels, and the defaults
            // give a 100 by 100 button.
            layoutParams = ViewGroup.LayoutParams(this@ButtonPresenter.width, this@ButtonPresenter.height)
            isFocusable = true
            isFocusableInTouchMode = true
            isClickable = true
            background = this@ButtonPresenter.context.getDrawable(R.drawable.border_on_select)

            setTextColor(this@ButtonPresenter.context.resources.getColor(R.color.white))
        }
        return ViewHolder(button)
    }

    /**
     * Items must be Strings, because any other type fails the cast.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        (viewHolder.view as Button).text = item as String

        (viewHolder.view as Button).apply {
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }
}
