/*
 * Shows sub-profile avatar images and reports the tapped avatar to a delegate. The adapter hands
 * its delegate to each holder when that holder is created. Each bind loads the element's image_url
 * with Glide and resets the click listener to the element now shown. Replacing the adapter's
 * delegate later does not reach holders that were created earlier.
 */
package com.misazo.activity.mobile.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.misazo.activity.R
import com.misazo.activity.api.model.SubProfileAvatarElement

class MBSubProfileAvatarAdapter(
    var subProfileAvatarElementList: List<SubProfileAvatarElement>,
    var delegate: MBSubProfileAvatarAdapterDelegate
): RecyclerView.Adapter<MBSubProfileAvatarAdapter.MBSubProfileAvatarViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBSubProfileAvatarViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val reuseableCellView = inflater.inflate(R.layout.cell_mb_sub_profile_avatar, parent, false)
        return MBSubProfileAvatarViewHolder(reuseableCellView, delegate)
    }

    override fun getItemCount(): Int {
        return subProfileAvatarElementList.size
    }

    override fun onBindViewHolder(holder: MBSubProfileAvatarViewHolder, position: Int) {
        holder.bindAvatar(subProfileAvatarElementList[position])
    }

    class MBSubProfileAvatarViewHolder(itemView: View, var delegate: MBSubProfileAvatarAdapterDelegate)
        : RecyclerView.ViewHolder(itemView) {

        private var mImageView: ImageView = itemView.findViewById(R.id.cell_mb_sub_profile_avatar_image_view)

        fun bindAvatar(subProfileAvatarElement: SubProfileAvatarElement) {
            // Loading into the same ImageView replaces any pending Glide load from this holder's
            // previous bind.
            Glide.with(itemView).load(subProfileAvatarElement.image_url).into(mImageView);
            // The listener is set again on each bind so a recycled holder reports the element it
            // now shows, not an earlier one.
            mImageView.setOnClickListener {
                delegate.onSubProfileAvatarElementSelected(subProfileAvatarElement)
            }

        }
    }
}
