/*
 * Presents genre elements as fixed-size text tiles in a leanback row. onCreateViewHolder inflates
 * a view that can take focus and be clicked, and GenreViewHolder gives it its size and margins
 * once. Each bind then sets the genre name and a click listener that passes that genre to the
 * delegate.
 */
package com.misazo.activity.tv.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.misazo.activity.R
import com.misazo.activity.api.model.GenresElement
import com.misazo.activity.util.Utils
import com.misazo.activity.util.ViewUtil

class GenreItemPresenter(var delegate: GenreItemPresenterDelegate) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        val context = parent?.context!!
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.cell_tv_genre_item, null, false)
        view.isFocusable = true
        view.isClickable = true
        // The tile can still gain focus through D-pad or keyboard navigation, but not from a
        // touch.
        view.isFocusableInTouchMode = false
        return GenreViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        val genreViewHolder = viewHolder as GenreViewHolder
        // The item must be a GenresElement, and the delegate given to the constructor is passed on
        // each bind.
        genreViewHolder.bindGenre(item as GenresElement, delegate)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {
    }

    class GenreViewHolder(view: View) : ViewHolder(view) {
        private val mGenreNameTextView: TextView

        init {
            val context = view.context
            // Tile width and height come from dimension resources and are applied as LinearLayout
            // parameters.
            val layoutParams = LinearLayout.LayoutParams(
                context.resources.getDimensionPixelSize(R.dimen.tv_genre_box_width),
                context.resources.getDimensionPixelSize(R.dimen.tv_genre_box_height)
            )

            // The 36dp top and 18dp right margins are converted to pixels for the current screen
            // density.
            val topMargin = ViewUtil.convertDPToPixel(context, 36)
            val rightMargin = ViewUtil.convertDPToPixel(context, 18)
            layoutParams.setMargins(0, topMargin, rightMargin, 0)
            view.layoutParams = layoutParams

            mGenreNameTextView = view.findViewById<TextView>(R.id.cell_tv_genre_item_text_view)
        }

        fun bindGenre(genresElement: GenresElement, delegate: GenreItemPresenterDelegate) {
            mGenreNameTextView.text = genresElement.name
            // The listener is replaced on every bind, so a recycled tile reports the genre bound
            // last.
            view.setOnClickListener { delegate.onGenreSelected(genresElement) }
        }
    }
}
