/*
 * Lists inbox messages, each row showing an image, a subject and a message text, and forwards a
 * tap on a row to the delegate with that item. onCreateViewHolder inflates rows and gives them the
 * shared delegate. onBindViewHolder fills them from inboxData.items, which is read anew on each
 * call.
 */
package com.misazo.activity.mobile.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.misazo.activity.R
import com.misazo.activity.api.model.InboxData
import com.misazo.activity.api.model.InboxItem
import timber.log.Timber

class MBNotificationAdapter(
    var delegate: MBNotificationAdapterDelegate,
    var inboxData: InboxData
    ) : RecyclerView.Adapter<MBNotificationAdapter.MBNotificationAdapterViewHolder>() {

    class MBNotificationAdapterViewHolder(itemView: View, var delegate: MBNotificationAdapterDelegate) : RecyclerView.ViewHolder(itemView) {

        private var imageView: ImageView = itemView.findViewById(R.id.cell_mb_notification_image_view)
        private var titleTextView: TextView = itemView.findViewById(R.id.cell_mb_notification_title_text_view)
        private var detailTextView: TextView = itemView.findViewById(R.id.cell_mb_notification_detail_text_view)

        fun bindNotificationItem(notificationItem: InboxItem){

            // centerCrop fills the image view and trims any overflow.
            Glide.with(imageView).load(notificationItem.image_url).centerCrop().into(imageView)

            titleTextView.text = notificationItem.subject
            detailTextView.text = notificationItem.message

            // The listener is set on each bind, so a recycled row reports its current item.
            itemView.setOnClickListener {
                delegate.onNotificationClicked(notificationItem)
            }

        }

    }

    override fun getItemCount(): Int {
        // A null item list gives zero rows.
        return inboxData.items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBNotificationAdapterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_mb_notification,parent,false)
        return MBNotificationAdapterViewHolder(
            view,
            delegate
        )
    }

    override fun onBindViewHolder(holder: MBNotificationAdapterViewHolder, position: Int) {
        // A failed lookup or bind is logged with its position and not rethrown, and a null entry
        // is skipped without binding.
        try {
            val item = inboxData.items?.get(position)
            item?.let { holder.bindNotificationItem(it) }
        } catch (e: Exception){
            Timber.e("Bind failed at position :${position}")
        }


    }

}
