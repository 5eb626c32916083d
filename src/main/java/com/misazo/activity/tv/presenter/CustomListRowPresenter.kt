/*
 * List row presenter whose row headers use the notosans font. The header presenter is swapped in
 * at construction. The font is applied once when each header view is created and again on every
 * bind to the TextView with id row_header.
 */
package com.misazo.activity.tv.presenter

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowHeaderPresenter
import androidx.leanback.widget.RowHeaderView
import com.misazo.activity.R

class CustomListRowPresenter : ListRowPresenter() {
    init {
        // Set the custom header presenter
        headerPresenter = CustomRowHeaderPresenter()
    }

    // Row header presenter that applies the app font to row titles
    class CustomRowHeaderPresenter : RowHeaderPresenter() {
        override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
            val viewHolder = super.onCreateViewHolder(parent)
            val rowHeaderView = viewHolder.view as RowHeaderView
            val typeface = ResourcesCompat.getFont(rowHeaderView.context, R.font.notosans)
            // At creation the font is set on the RowHeaderView itself.
            rowHeaderView.setTypeface(typeface)

            return viewHolder
        }

        override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
            super.onBindViewHolder(viewHolder, item)
            item?.let {
                val row = it as Row
                val headerItem = row.headerItem
            }

            // Bind applies the font again to the row_header TextView, after the default binding
            // has filled in the header text, and it relies on that id being in the header layout.
            val headerView = viewHolder as RowHeaderPresenter.ViewHolder
            val textView: TextView = headerView.view.findViewById(R.id.row_header)
            val typeface = ResourcesCompat.getFont(textView.context, R.font.notosans)
            textView.typeface = typeface

        }

    }
}
