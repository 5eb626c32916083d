/*
 * Shows one row per sport section, each with an icon, a title and a horizontal strip of posters.
 * getItemCount and onBindViewHolder both read rerunData.items, so a null list shows no rows. Each
 * bind turns the section's items into MoviePosterElement values and gives the nested RecyclerView
 * a fresh layout manager and MBPosterGridAdapter. The shared posterDelegate is passed down on
 * every bind, so poster taps from every row reach the same handler.
 */
package com.misazo.activity.mobile.ui.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.api.model.MoviePosterElement
import com.misazo.activity.api.model.SportHomeData
import com.misazo.activity.api.model.SportHomeElement
import com.misazo.activity.util.ViewUtil

class MBSportRerunAdapter(
    val rerunData: SportHomeData,
    var posterDelegate: MBPosterGridAdapterDelete
) :
    RecyclerView.Adapter<MBSportRerunAdapter.MBSportRerunViewHolder>()  {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBSportRerunViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val reuseableCellView = inflater.inflate(R.layout.cell_mb_sport_rerun_section, parent, false)
        return MBSportRerunViewHolder(reuseableCellView)
    }

    /**
     * A null items list counts as zero rows.
     */
    override fun getItemCount(): Int = rerunData.items?.size ?: 0

    override fun onBindViewHolder(holder: MBSportRerunViewHolder, position: Int) {
        // A null element at this position skips binding, so a recycled holder keeps the views from
        // its earlier bind.
        rerunData.items?.get(position)?.let { sportData -> holder.bindRerunSection(sportData, posterDelegate) }
    }

    class MBSportRerunViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val mIconImageView: ImageView = itemView.findViewById(R.id.cell_mb_sport_rerun_section_icon_image_view) as ImageView
        private val mTextView: TextView = itemView.findViewById(R.id.cell_mb_sport_rerun_section_type_text_view) as TextView
        private val mRecyclerView: RecyclerView = itemView.findViewById(R.id.cell_mb_sport_rerun_section_recycler_view) as RecyclerView

        fun bindRerunSection(sportHomeElement: SportHomeElement, posterDelegate: MBPosterGridAdapterDelete) {

            val icon: Drawable?
            val title: String
            // The type is matched ignoring case, so "Basketball" and "BASKETBALL" both pick the
            // basketball branch; any type not matched below falls back to the football icon and
            // title.
            if (sportHomeElement.type.equals("basketball", ignoreCase = true)) {
                icon = itemView.context.getDrawable(R.drawable.ic_basketball)
                title = itemView.context.getString(R.string.Basketball)
            } else if (sportHomeElement.type.equals("takraw", ignoreCase = true)) {
                icon = itemView.context.getDrawable(R.drawable.ic_takraw)
                title = itemView.context.getString(R.string.Takraw)
            } else if (sportHomeElement.type.equals("wrestling", ignoreCase = true)) {
                // Wrestling has no icon, and setImageDrawable(null) below clears any icon left on
                // a recycled row.
                icon = null
                title = itemView.context.getString(R.string.Wrestling)
            } else {
                icon = itemView.context.getDrawable(R.drawable.ic_football)
                title = itemView.context.getString(R.string.Football)
            }

            mIconImageView.setImageDrawable(icon)
            // A title sent with the section wins over the localized fallback chosen above.
            mTextView.text = sportHomeElement.title ?: title
            // The layout manager and adapter are replaced on every bind rather than kept per
            // holder, so a recycled row starts its strip afresh.
            mRecyclerView.layoutManager = LinearLayoutManager(
                itemView.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )

            // A missing poster becomes "" and a missing id becomes 0, and a null items list gives
            // an empty list; for example items [(poster "p", id 7), null] give ("p", 7) and ("",
            // 0).
            val posterArrayList: ArrayList<MoviePosterElement> = sportHomeElement.items?.let {
                    items -> ArrayList<MoviePosterElement>(
                items.size).apply { for (i in 0 until items.size) { add(MoviePosterElement(items[i]?.poster ?: "", items[i]?.id ?: 0, null, 0)) } }
            } ?: ArrayList()

            // The last argument is 8dp converted to pixels for the current screen density.
            mRecyclerView.adapter = MBPosterGridAdapter(posterArrayList, posterDelegate, 0, 0, ViewUtil.convertDPToPixel(itemView.context, 8))

        }
    }
}
