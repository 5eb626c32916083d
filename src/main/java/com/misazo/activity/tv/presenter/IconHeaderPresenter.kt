/*
 * Draws Leanback row headers from a custom layout that shows only the row's header name, with the
 * icon view hidden and the label colour switched on focus. onCreateViewHolder inflates the cell
 * fully opaque, and onBindViewHolder fills it in. Because onSelectLevelChanged and
 * onUnbindViewHolder are empty, the base class's selection-based fading does not run, and nothing
 * is reset between binds.
 */
package com.misazo.activity.tv.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowHeaderPresenter
import com.misazo.activity.R

class IconHeaderPresenter : RowHeaderPresenter() {
    private var mUnselectedAlpha = 0f

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        mUnselectedAlpha = 1f
        val context = parent.context
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent, so the row container supplies the layout params when it adds
        // the view.
        val rootView = inflater.inflate(R.layout.cell_tv_header_item, null)

        rootView.alpha = mUnselectedAlpha
        return ViewHolder(rootView)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        val row = item as Row

        val headerItem = row.headerItem
        val rootView = viewHolder.view
        // Made focusable so the focus listener set below receives focus changes.
        rootView.isFocusable = true

        val iconView = rootView.findViewById<ImageView>(R.id.cell_tv_header_item_image_view)
        val textView = rootView.findViewById<TextView>(R.id.cell_tv_header_item_text_view)
        iconView.visibility = View.GONE

        // A row without a header item gets null here, which leaves the label empty.
        textView.text = headerItem?.name

        // Highlight the header label while it has focus
        rootView.setOnFocusChangeListener { _, b ->
            if (b) {
                textView.setTextColor(viewHolder.view.context.resources.getColor(R.color.primaryColor))
            } else {
                textView.setTextColor(viewHolder.view.context.resources.getColor(R.color.new_design_text_mid_gray))
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {}

    override fun onSelectLevelChanged(holder: ViewHolder) {}
}
