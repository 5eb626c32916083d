/*
 * Lists genre names and, on a tap, passes the genre's navigation data to a delegate. Each bind
 * sets the text and installs a click listener. The listener reads genresElement.more only when the
 * tap happens, turns each missing string into "", and calls onGenreSelect. productType is the same
 * for every row and is passed in from the adapter.
 */
package com.misazo.activity.mobile.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.api.model.GenresElement

class MBGenreListAdapter constructor(
    var genresList : MutableList<GenresElement>,
    var productType : String,
    var delegate: MBGenreListAdapterDelegate
) : RecyclerView.Adapter<MBGenreListAdapter.MBGenreListAdapterViewHolder>(){

    companion object {
        private const val TAG = "MBGenreListAdapter"
        fun getTAG() : String { return TAG }
    }
    class MBGenreListAdapterViewHolder constructor(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        private val textView : TextView = itemView.findViewById(R.id.cell_mb_catalog_select_text_view)
        fun bindGenreItem(
            genresElement: GenresElement,
            delegate: MBGenreListAdapterDelegate,
            productType : String
        ) {
            // more is dereferenced with !!, so any tappable item must have a non-null more; a null
            // more throws when the cell is clicked, not when it is bound.
            itemView.setOnClickListener {
                // value from more is forwarded as the source argument.
                var source = genresElement.more!!.value ?: ""

            // Check if params exists
                var type = ""
                var genre = ""
                var origin = ""
                // With no params object, type, genre and origin all stay "".
                if (genresElement.more!!.params != null) {
                    type = genresElement.more!!.params!!.type ?: ""
                    genre = genresElement.more!!.params!!.genre ?: ""
                    origin = genresElement.more!!.params!!.origin ?: ""
                }
                // Argument order is id, name, productType, page, source, type, genre, origin. For
                // example, more with page "p" and no params gives productType, "p", value or "",
                // then "", "", "".
                delegate.onGenreSelect(
                    genresElement.id,
                    genresElement.name,
                    productType,
                    genresElement.more!!.page ?: "",
                    source,
                    type,
                    genre,
                    origin
                )
            }
            textView.text = genresElement.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBGenreListAdapterViewHolder {
        return MBGenreListAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cell_mb_catalog_select,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return genresList.size
    }

    override fun onBindViewHolder(holder: MBGenreListAdapterViewHolder, position: Int) {
        holder.bindGenreItem(this.genresList[position],this.delegate, productType)
    }
}
