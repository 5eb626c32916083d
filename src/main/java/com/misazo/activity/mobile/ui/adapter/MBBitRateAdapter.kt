/*
 * Lists the available video heights as a single-choice picker, with an extra "auto" row in front
 * of the formats. Tapping a row reports a maximum height through MBBitRateAdapterDelegate:
 * Int.MAX_VALUE for auto, otherwise the format's height. The check icon shows the row whose value
 * equals selectedMaxHeight.
 */
package com.misazo.activity.mobile.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.misazo.activity.R
import com.google.android.exoplayer2.Format

import java.util.ArrayList

class MBBitRateAdapter(
    var formatArrayList: ArrayList<Format>,
    var delegate: MBBitRateAdapterDelegate,
    var selectedMaxHeight: Int
): RecyclerView.Adapter<MBBitRateAdapter.MBBitRateAdapterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBBitRateAdapterViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.cell_mb_resolution, parent, false).run {
            MBBitRateAdapterViewHolder(this)
        }
    }


    override fun onBindViewHolder(holder: MBBitRateAdapterViewHolder, position: Int) {

        // Position 0 is the "auto" entry; Int.MAX_VALUE means no height limit
        if (position == 0) {
            holder.bindAuto(
                isSelected =  selectedMaxHeight == Int.MAX_VALUE,
                delegate = delegate )
         } else {
            // Row indices are shifted by one because of the auto row. For example, with three
            // formats there are four rows, and row 2 binds formatArrayList[1].
            val format: Format = formatArrayList[position-1]
            holder.bindFormat(
                format = format,
                delegate = delegate,
                isSelected = selectedMaxHeight == format.height )
        }
    }

    override fun getItemCount(): Int {
        // The extra row is "auto", so an empty format list still shows a single row.
        return formatArrayList.size + 1
    }

    class MBBitRateAdapterViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private var mIconImageView = itemView.findViewById<ImageView>(R.id.cell_mb_resolution_check_image_view)
        private var mNameTextView: TextView = itemView.findViewById(R.id.cell_mb_resolution_name_text_view)

        fun bindFormat(format: Format,
                       delegate: MBBitRateAdapterDelegate,
                       isSelected: Boolean) {
            if (isSelected) {
                mIconImageView.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the icon's space in the layout, so names in checked and
                // unchecked rows stay aligned.
                mIconImageView.visibility = View.INVISIBLE
            }
            mNameTextView.text = format.height.toString()
            itemView.setOnClickListener {
                delegate.onMaxHeightSet(format.height)
            }
        }

        fun bindAuto(isSelected: Boolean, delegate: MBBitRateAdapterDelegate) {
            if (isSelected) {
                mIconImageView.visibility = View.VISIBLE
            } else {
                mIconImageView.visibility = View.INVISIBLE
            }
            mNameTextView.text = itemView.context.getString(R.string.auto_resolution_select)
            itemView.setOnClickListener {
                delegate.onMaxHeightSet(Int.MAX_VALUE)
            }
        }
    }
}
