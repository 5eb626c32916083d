/*
 * Lays out list rows whose headers come from a nested presenter. After the base class binds each
 * header, that presenter sets the row_header label's typeface to the notosans font. Row selection
 * changes are logged after the default handling runs.
 */
package com.misazo.activity.tv.presenter

import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowHeaderPresenter
import androidx.leanback.widget.RowPresenter
import com.misazo.activity.R
import timber.log.Timber

class MovieListRowPresenter : ListRowPresenter() {

    init {
        // Set in init so every row built by this presenter uses the custom header.
        headerPresenter = CustomRowHeaderPresenter()
    }

    override fun onRowViewSelected(holder: RowPresenter.ViewHolder?, selected: Boolean) {
        super.onRowViewSelected(holder, selected)
        Timber.d("holder : $holder ,selected : $selected")
    }

    class CustomRowHeaderPresenter : RowHeaderPresenter() {
        override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
            super.onBindViewHolder(viewHolder, item)

            if (item != null) {
                (item as Row).headerItem
            }

            val rowHeaderView =
                (viewHolder as RowHeaderPresenter.ViewHolder).view.findViewById<TextView>(R.id.row_header)

            // Applied after super, so it replaces whatever typeface the base binding left on the
            // label.
            rowHeaderView.typeface = ResourcesCompat.getFont(rowHeaderView.context, R.font.notosans)


        }

    }
}
