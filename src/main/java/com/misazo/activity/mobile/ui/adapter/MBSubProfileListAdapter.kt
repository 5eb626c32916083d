/*
 * Lists up to five sub-profiles and, outside edit mode, adds a create-profile cell after them.
 * getItemCount decides whether that extra cell exists, and onBindViewHolder treats the position
 * equal to the list size as that cell. Both bind paths reuse the same three views, so each one
 * sets visibility, colour and click listener to undo what the other path may have left on a
 * recycled holder. editMode is read on every count and bind.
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
import com.misazo.activity.api.model.SubProfileElement

class MBSubProfileListAdapter(
    var subProfilelist: List<SubProfileElement>?,
    var delegate: MBSubProfileListAdapterDelegate,
    var editMode : Boolean
): RecyclerView.Adapter<MBSubProfileListAdapter.MBSubProfileListViewHolder>() {

    companion object {
        val TAG = MBSubProfileListAdapter::class.java.getSimpleName()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBSubProfileListViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val reuseableCellView = inflater.inflate(R.layout.cell_mb_sub_profile_list, parent, false)
        return MBSubProfileListViewHolder(reuseableCellView)
    }

    /**
     * Examples: a null list outside edit mode gives 1 (only the create cell); 3 profiles give 4,
     * or 3 in edit mode; 5 or more give 5, so the create cell is dropped and profiles past the
     * fifth are not shown.
     */
    override fun getItemCount(): Int {
        var count =  (subProfilelist?.size ?: 0)
        //display 5 subProfiles max
        if(count < 5) {
            count = (subProfilelist?.size ?: 0) + if(editMode) 0 else 1
        } else {
            count = 5
        }
        return count
    }

    override fun onBindViewHolder(holder: MBSubProfileListViewHolder, position: Int) {
        // This position exists only when getItemCount added the create cell, which needs fewer
        // than five profiles and editMode off.
        if(position == (subProfilelist?.size ?: 0)) {
            //Last cell for Create Profile
            holder.bindCreateProfile(delegate)
        } else {
            // The !! holds because positions below the list size exist only when the list is
            // non-null.
            holder.bindProfile(subProfilelist!!.get(position), delegate, editMode)
        }

    }

    class MBSubProfileListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var avatarImageView = itemView.findViewById(R.id.cell_mb_sub_profile_list_image_view) as ImageView
        var nameTextView = itemView.findViewById(R.id.cell_mb_sub_profile_list_name_text_view) as TextView
        /**
         * The overlay is shared: the add icon on the create cell, and the edit icon on profile
         * cells in edit mode.
         */
        var editOverlay = itemView.findViewById(R.id.cell_mb_sub_profile_list_edit_overlay) as ImageView

        fun bindCreateProfile(delegate: MBSubProfileListAdapterDelegate) {
            val context = itemView.context
            nameTextView.setText(context?.getString(R.string.create_profile))
            nameTextView.setTextColor(context.resources.getColor(R.color.primaryColor))
            avatarImageView.visibility = View.GONE
            editOverlay.visibility = View.VISIBLE
            editOverlay.setBackground(context.getDrawable(R.drawable.border_orange))
            editOverlay.setImageDrawable(context.getDrawable(R.drawable.baseline_add_24))
            // Alpha goes back to 1 because a holder last bound as a profile in edit mode left the
            // overlay at 0.4.
            editOverlay.alpha =1f
            //Set on Click Listener
            itemView.setOnClickListener {
                delegate.onCreateProfileClicked()
            }
        }
        fun bindProfile(
            subProfileElement: SubProfileElement,
            delegate: MBSubProfileListAdapterDelegate,
            isEditMode: Boolean
        ) {
            val context = itemView.context

            nameTextView.setText(subProfileElement.name)
            // The text colour is set here to replace the primary colour that a create cell may
            // have left.
            nameTextView.setTextColor(context.resources.getColor(R.color.new_design_text_white_gray))

            // The avatar is made visible again because bindCreateProfile hides it.
            avatarImageView.visibility = View.VISIBLE
            Glide.with(avatarImageView).load(subProfileElement.avatar_url).into(avatarImageView)

            //Set Click Listener
            itemView.setOnClickListener {
                delegate.onSubProfileClicked(subProfileElement)
            }
            // In edit mode a translucent edit icon covers the avatar; otherwise the overlay is
            // hidden, clearing any add or edit icon left from an earlier bind.
            if(isEditMode){
                editOverlay.setImageDrawable(context.getDrawable(R.drawable.baseline_edit_24))
                editOverlay.setVisibility(View.VISIBLE)
                editOverlay.setAlpha(0.4f)
            } else {
                editOverlay.setVisibility(View.GONE)
            }
        }



    }
}
