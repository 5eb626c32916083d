/*
 * Binds a list of PeoplePosterElement to RecyclerView rows: each row gets a margin of spacing, the
 * person's title, a circle-cropped image loaded by Glide and a click listener that hands that
 * person to the delegate. The adapter reads peopleList, delegate and spacing at every bind, so
 * rows already on screen pick up new values only after the caller notifies the adapter.
 */
package com.misazo.activity.mobile.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.misazo.activity.R
import com.misazo.activity.api.model.PeoplePosterElement
import com.misazo.activity.util.ViewUtil

/** A strip of people: a round photo over each name, spacing pixels apart. */
class MBCircularPeopleAdapter(
    var peopleList: List<PeoplePosterElement>,
    var delegate: MBCircularPeopledapterDelete,
    var spacing: Int = 0
) : RecyclerView.Adapter<MBCircularPeopleAdapter.MBCircularPeopleViewHolder>() {

    class MBCircularPeopleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView = itemView.findViewById<ImageView>(R.id.cell_mb_circular_people_image_view)
        private val nameTextView = itemView.findViewById<TextView>(R.id.cell_mb_circular_people_name_text_view)

        /**
         * The margin and the click listener are set again on every bind, because a recycled row
         * still carries those of the person it showed before; the listener captures this bind's
         * person.
         */
        fun bindPeople(people: PeoplePosterElement, delegate: MBCircularPeopledapterDelete, spacing: Int) {
            ViewUtil.setMargins(itemView, 0, 0, spacing, 0)
            nameTextView.text = people.title
            // Glide shows pic_blue_profile in place of the photo when the load fails.
            Glide.with(imageView).load(people.image_url).apply(RequestOptions.circleCropTransform())
                .error(R.drawable.pic_blue_profile).into(imageView)
            itemView.setOnClickListener { delegate.onPeopleClick(people) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MBCircularPeopleViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.cell_mb_circular_people, parent, false))

    override fun getItemCount(): Int = peopleList.size

    override fun onBindViewHolder(holder: MBCircularPeopleViewHolder, position: Int) =
        holder.bindPeople(peopleList[position], delegate, spacing)
}
