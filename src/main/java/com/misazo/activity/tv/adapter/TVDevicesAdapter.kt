/*
 * Shows each entry of a devices response as a row with the device name, location, formatted
 * creation time, a class icon, and either a current-device marker or a remove button. The adapter
 * reads the list straight from the response it was built with, so row count and binding both
 * follow that one list, and a null list gives no rows. Each view holder keeps the delegate passed
 * in at creation and hands it the bound entry when its remove button is tapped.
 */
package com.misazo.activity.tv.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.misazo.activity.R
import com.misazo.activity.api.model.DevicesData
import com.misazo.activity.api.model.DevicesResponse
import com.misazo.activity.util.Utils
import timber.log.Timber

class TVDevicesAdapter(
    var delegate: TVDevicesAdapterDelegate,
    val devicesResponse: DevicesResponse
): RecyclerView.Adapter<TVDevicesAdapter.TVDevicesAdapterViewHolder>() {
    /**
     * Set to the parent's context each time a holder is created, and null until the first one is.
     */
    var mContext: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TVDevicesAdapterViewHolder {
        val context = parent.context
        mContext = context

        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.cell_tv_devices, parent, false)
        return TVDevicesAdapterViewHolder(view, delegate)
    }

    override fun onBindViewHolder(holder: TVDevicesAdapterViewHolder, position: Int) {
        try {
            // A null list or null entry leaves the holder with its earlier content. Any exception
            // from binding is logged rather than crashing the list.
            devicesResponse.data?.get(position)?.let { holder.bindDeviceItem(it) }
        } catch (e: Exception) {
            Timber.e(e, "Bind failed at position :" + position)
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are bound.
        return devicesResponse.data?.size?:0
    }

    class TVDevicesAdapterViewHolder(itemView: View, private val delegate: TVDevicesAdapterDelegate) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up once when the holder is made and reused on every later bind.
         */
        private var deviceTextView: TextView = itemView.findViewById(R.id.cell_tv_device_text_view)
        private var locationTextView: TextView = itemView.findViewById(R.id.cell_tv_device_location_text_view)
        private var loggedInTextView: TextView = itemView.findViewById(R.id.cell_tv_device_logged_in_text_view)
        private var deviceClassImageView: ImageView = itemView.findViewById(R.id.cell_tv_device_class_image_view)
        private var deviceThisTextView: TextView = itemView.findViewById(R.id.cell_tv_device_this_text_view)
        private var deviceRemoveButton: Button = itemView.findViewById(R.id.cell_tv_device_remove_button)

        fun bindDeviceItem(devicesData: DevicesData) {

            deviceTextView.text = devicesData.device
            locationTextView.text = devicesData.location
            // A null creation time sets the text to null, which clears the text a reused row
            // showed before.
            loggedInTextView.text = devicesData.created_at?.let { Utils.formatExpireDate(it) }

            // The match is exact, so any other value, including null or "Phone" with a capital P,
            // falls through to the computer icon.
            if (devicesData.device_class == "phone") {
                Glide.with(deviceClassImageView)
                    .load(R.drawable.baseline_phone_android_24)
                    .centerCrop()
                    .into(deviceClassImageView)
            }
            else if (devicesData.device_class == "tv") {
                Glide.with(deviceClassImageView)
                    .load(R.drawable.ic_tv)
                    .centerCrop()
                    .into(deviceClassImageView)
            }
            else {
                Glide.with(deviceClassImageView)
                    .load(R.drawable.ic_computer)
                    .centerCrop()
                    .into(deviceClassImageView)
            }

            // A null flag counts as not current, so such rows get the remove button.
            if (devicesData.is_current_device == true) {
                // Both visibilities are set in each branch because a recycled holder keeps the
                // previous row's state.
                deviceThisTextView.visibility = View.VISIBLE
                deviceRemoveButton.visibility = View.GONE
            }
            else {
                deviceThisTextView.visibility = View.GONE
                deviceRemoveButton.visibility = View.VISIBLE
                // Each bind replaces the listener, so a tap reports the entry last bound to this
                // holder.
                deviceRemoveButton.setOnClickListener {
                    delegate.onRemoveClicked(devicesData)
                }
            }
        }
    }
}
