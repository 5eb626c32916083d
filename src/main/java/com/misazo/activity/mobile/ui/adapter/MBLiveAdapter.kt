/*
 * Shows a list of live channels, each row a title and a logo loaded with Glide, and marks one row
 * with a colored border. onCreateViewHolder inflates a row and hands it the shared delegate.
 * onBindViewHolder fills the row through bindChannel, then picks the border by comparing the row
 * position with selectedPosition. A tap goes straight from the row to the delegate with the
 * channel and its position.
 */
package com.misazo.activity.mobile.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.misazo.activity.R
import com.misazo.activity.api.model.LiveHomeChannel
import timber.log.Timber

class MBLiveAdapter(
    var channelList: List<LiveHomeChannel>?,
    var delegate: MBLiveAdapterDelegate
) : RecyclerView.Adapter<MBLiveAdapter.MBLiveChannelViewHolder>() {

    companion object{
        val TAG = "MBLiveAdapter"
    }

    /**
     * Row whose border is drawn in primaryColor, starting at the first row. Rows only pick up a
     * new value when rebound, so after changing it the old and new rows must be notified.
     */
    var selectedPosition = 0

    class MBLiveChannelViewHolder(itemView: View, var delegate: MBLiveAdapterDelegate): RecyclerView.ViewHolder(itemView){

        var channelNameTextView: TextView = itemView.findViewById(R.id.cell_mb_channel_name_text_view)
        var channelLogoImageView: ImageView = itemView.findViewById(R.id.cell_mb_channel_logo_image_view)
        var border: CardView = itemView.findViewById(R.id.cell_mb_channel_border_card_view)

        fun bindChannel(channel: LiveHomeChannel, position: Int){

            // The listener is set again on each bind, so a recycled row reports the channel it was
            // last bound to.
            itemView.setOnClickListener {
                delegate.onChannelSelect(channel, position)
            }
            Timber.d("Binding : $channel")

            channelNameTextView.text = channel.title

            Glide.with(itemView).load(channel.image_url).into(channelLogoImageView)
        }

        fun setBorder(visible: Boolean){
            if (visible){
                border.setCardBackgroundColor(itemView.context.resources.getColor(R.color.primaryColor))
            } else {
                border.setCardBackgroundColor(itemView.context.resources.getColor(R.color.clear))
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBLiveChannelViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_mb_channel,parent,false)
        return MBLiveChannelViewHolder(
            view,
            delegate
        )
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so onBindViewHolder is never called for it and its !!
        // holds.
        return channelList?.size ?: 0
    }

    override fun onBindViewHolder(holder: MBLiveChannelViewHolder, position: Int) {
        holder.bindChannel(channelList!![position], position)

        if (position.equals(selectedPosition)){
            holder.setBorder(true)
        } else {
            holder.setBorder(false)
        }
    }


}
