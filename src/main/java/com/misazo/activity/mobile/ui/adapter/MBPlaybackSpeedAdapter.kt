/*
 * Lists five fixed playback speeds and puts a check mark on the one equal to selectedSpeed, which
 * starts from Config.instanceRef.playbackSpeed. Tapping a row reports that speed to the delegate
 * and then stores it in selectedSpeed. The stored value only changes the check marks on rows bound
 * after that point.
 */
package com.misazo.activity.mobile.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.Config
import com.misazo.activity.R

class MBPlaybackSpeedAdapter(
    var delegate: MBPlaybackSpeedAdapterDelegate,
    var selectedSpeed: Float = Config.instanceRef.playbackSpeed) :
    RecyclerView.Adapter<MBPlaybackSpeedAdapter.PlaybackSpeedViewHolder>() {
    val speedArray: FloatArray

    init {
        speedArray = floatArrayOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f)
    }

    class PlaybackSpeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        private val mNameTextView: TextView = itemView.findViewById(R.id.cell_mb_resolution_name_text_view)
        private val mIconImageView: ImageView = itemView.findViewById(R.id.cell_mb_resolution_check_image_view)

        fun bindSpeed(speed: Float, delegate: MBPlaybackSpeedAdapterDelegate, isSelected: Boolean, adapter: MBPlaybackSpeedAdapter) {
            // INVISIBLE rather than GONE keeps the icon's space, so checked and unchecked rows
            // share the same layout.
            if (isSelected) mIconImageView.visibility = View.VISIBLE
            else mIconImageView.visibility = View.INVISIBLE

            // The speed is shown with two decimals, so 1.0 appears as "1.00" and 0.75 as "0.75".
            mNameTextView.text = String.format("%.2f",speed)
            itemView.setOnClickListener {
                delegate.onSpeedSelected(speed)
                adapter.selectedSpeed = speed
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaybackSpeedViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_mb_resolution, parent, false)
        return PlaybackSpeedViewHolder(view)
    }

    override fun onBindViewHolder(holderPlaybackSpeed: PlaybackSpeedViewHolder, position: Int) {
        // The selection test uses exact float equality, so a stored speed that is not in
        // speedArray, such as 1.1, checks no row.
        holderPlaybackSpeed.bindSpeed(speedArray[position], delegate, speedArray[position] == selectedSpeed, this)
    }

    override fun getItemCount(): Int = speedArray.size
}
