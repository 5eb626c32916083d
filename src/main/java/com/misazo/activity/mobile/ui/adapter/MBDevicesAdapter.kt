/*
 * Shows a DevicesResponse's data entries as rows, each with the device name, location, formatted
 * login date and class icon. Each row also shows either a current-device label or a remove button.
 * The adapter counts and indexes data, and the holder fills the row's views. A tap on the remove
 * button sends that row's DevicesData to the delegate. Each holder receives the delegate when it
 * is created, so a later change to the adapter's delegate reaches only holders built after that
 * change.
 */
package com.misazo.activity.mobile.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.misazo.activity.R
import com.misazo.activity.api.model.DevicesData
import com.misazo.activity.api.model.DevicesResponse
import com.misazo.activity.util.Utils
import timber.log.Timber

class MBDevicesAdapter(var delegate: MBDevicesAdapterDelegate,
                       val devicesResponse: DevicesResponse) : RecyclerView.Adapter<MBDevicesAdapter.MBDevicesAdapterViewHolder>() {

    var mContext: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBDevicesAdapterViewHolder {
        mContext = parent.context
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.cell_mb_devices, parent, false)
        return MBDevicesAdapterViewHolder(view, delegate)
    }

    override fun onBindViewHolder(holder: MBDevicesAdapterViewHolder, position: Int) {
        // Any exception while binding is logged with its position.
        // The row then keeps whatever the recycled holder showed before.
        try {
            // A null data list yields a null item, and the row is left unbound instead of
            // throwing.
            val deviceItem = devicesResponse.data?.get(position)
            if (deviceItem != null)
                holder.bindDeviceItem(deviceItem)
        } catch (e: Exception) {
            Timber.e("Bind failed at position :" + position)
        }
    }

    override fun getItemCount(): Int {
        // A null data list counts as zero rows.
        return devicesResponse.data?.size ?: 0
    }

    /**
     * The delegate is fixed for this holder when it is created, and the remove button's listener
     * captures it.
     */
    class MBDevicesAdapterViewHolder(itemView: View, private val delegate: MBDevicesAdapterDelegate) :
        RecyclerView.ViewHolder(itemView) {
        private var deviceTextView = itemView.findViewById<TextView>(R.id.cell_mb_device_text_view);
        private var locationTextView =
            itemView.findViewById<TextView>(R.id.cell_mb_device_location_text_view);
        private var loggedInTextView =
            itemView.findViewById<TextView>(R.id.cell_mb_device_logged_in_text_view);
        private var deviceClassImageView =
            itemView.findViewById<ImageView>(R.id.cell_mb_device_class_image_view);
        private var deviceThisTextView =
            itemView.findViewById<TextView>(R.id.cell_mb_device_this_text_view);
        private var deviceRemoveImageView =
            itemView.findViewById<ImageView>(R.id.cell_mb_device_remove_image_view);

        fun bindDeviceItem(devicesData: DevicesData) {
            deviceTextView.text = devicesData.device
            locationTextView.text = devicesData.location
            // A null created_at shows an empty date, and the rest of the row is still bound.
            loggedInTextView.text = devicesData.created_at?.let { Utils.formatExpireDate(it) } ?: ""

            // Only the exact strings "phone" and "tv" choose their own icons; any other value,
            // including null, shows the computer icon. Each branch loads a bundled drawable
            // through Glide, centre-cropped into the same image view.
            when (devicesData.device_class) {
                "phone" -> {
                    Glide.with(deviceClassImageView)
                        .load(R.drawable.baseline_phone_android_24)
                        .centerCrop()
                        .into(deviceClassImageView)
                }

                "tv" -> {
                    Glide.with(deviceClassImageView)
                        .load(R.drawable.ic_tv)
                        .centerCrop()
                        .into(deviceClassImageView)
                }

                else -> {
                    Glide.with(deviceClassImageView)
                        .load(R.drawable.ic_computer)
                        .centerCrop()
                        .into(deviceClassImageView)
                }
            }

            // A null is_current_device counts as false, so such a row hides the current-device
            // label and shows the remove button.
            if (devicesData.is_current_device == true) {
                deviceThisTextView.visibility = View.VISIBLE
                deviceRemoveImageView.visibility = View.GONE
            } else {
                deviceThisTextView.visibility = View.GONE
                deviceRemoveImageView.visibility = View.VISIBLE
                // The listener is set again on every non-current bind, so a recycled holder
                // removes the device it now shows. Current-device rows hide the button, so an
                // older listener left on it cannot be tapped.
                deviceRemoveImageView.setOnClickListener {
                    delegate.onRemoveClicked(devicesData);
                }
            }
        }
    }
}
