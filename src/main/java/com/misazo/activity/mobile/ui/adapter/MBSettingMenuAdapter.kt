/*
 * Builds the rows of a settings list in a RecyclerView, one row per MBSettingMenu constant, each
 * showing a localized title. onCreateViewHolder inflates the row layout and keeps the parent's
 * context in mContext. onBindViewHolder then uses that context to look up the title string for the
 * row's index. Each row's click listener reports that index to the delegate, so the delegate's
 * handling depends on the position values of MBSettingMenu.
 */
package com.misazo.activity.mobile.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R

class MBSettingMenuAdapter(var delegate: MBSettingMenuAdapterDelegate) :
    RecyclerView.Adapter<MBSettingMenuAdapter.MBSettingMenuViewHolder>() {

    /**
     * Set on the first onCreateViewHolder call; while it is null, onBindViewHolder falls back to
     * the English literals after each ?: for the titles.
     */
    var mContext : Context? = null

    class MBSettingMenuViewHolder(itemView: View, private val delegate: MBSettingMenuAdapterDelegate) :
        RecyclerView.ViewHolder(itemView) {

        private var mItemLayout : ConstraintLayout? = itemView.findViewById(R.id.cell_mb_side_menu_item_layout)
        private var mItemTextView : TextView? = itemView.findViewById(R.id.cell_mb_side_menu_item_text_view)

        /**
         * Re-binding a recycled holder replaces the previous click listener, so a row reports only
         * the position from its latest bind. Views missing from the inflated layout are skipped by
         * the safe calls.
         */
        fun bindMenuItem(menuName: String, position: Int) {
            mItemTextView?.text = menuName

            mItemLayout?.setOnClickListener {
                delegate.onSettingMenuItemSelected(position)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBSettingMenuViewHolder {
        mContext = parent.context
        val settingMenuItemView: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_mb_side_menu_item, parent, false)

        return MBSettingMenuViewHolder(settingMenuItemView, delegate)
    }

    override fun onBindViewHolder(holder: MBSettingMenuViewHolder, position: Int) {
        // Compares the adapter position with each MBSettingMenu constant's position. For example,
        // the row whose index equals Account.position gets the account title and reports that same
        // index when tapped.
        when (position) {
            MBSettingMenu.Account.position -> {
                val sideMenuName: String = mContext?.getString(R.string.account) ?: "Account"
                holder.bindMenuItem(sideMenuName, MBSettingMenu.Account.position)
            }
            MBSettingMenu.ChangeLanguage.position -> {
                val sideMenuName: String = mContext?.getString(R.string.change_language) ?: "Change Language"
                holder.bindMenuItem(sideMenuName, MBSettingMenu.ChangeLanguage.position)
            }
            MBSettingMenu.ChangePassword.position -> {
                val sideMenuName: String = mContext?.getString(R.string.change_password) ?: "Change Password"
                holder.bindMenuItem(sideMenuName, MBSettingMenu.ChangePassword.position)
            }
            MBSettingMenu.SetSubtitle.position -> {
                val sideMenuName: String = mContext?.getString(R.string.setting_subtitle) ?: "Setting Subtitle"
                holder.bindMenuItem(sideMenuName, MBSettingMenu.SetSubtitle.position)
            }
            MBSettingMenu.CheckConnection.position -> {
                val sideMenuName: String = mContext?.getString(R.string.check_network) ?: "Check Network"
                holder.bindMenuItem(sideMenuName, MBSettingMenu.CheckConnection.position)
            }
            MBSettingMenu.Term.position -> {
                val sideMenuName: String = mContext?.getString(R.string.term_of_use) ?: "Term and conditions"
                holder.bindMenuItem(sideMenuName, MBSettingMenu.Term.position)
            }
            MBSettingMenu.Privacy.position -> {
                val sideMenuName: String = mContext?.getString(R.string.privacy_policy) ?: "Privacy policies"
                holder.bindMenuItem(sideMenuName, MBSettingMenu.Privacy.position)
            }
            MBSettingMenu.Cookie.position -> {
                val sideMenuName: String = mContext?.getString(R.string.cookie_policy) ?: "Cookie policies"
                holder.bindMenuItem(sideMenuName, MBSettingMenu.Cookie.position)
            }
        }
    }

    override fun getItemCount(): Int {
        // There is one row per constant, so adding a constant adds a row. Its position also needs
        // a branch in onBindViewHolder, or the row gets no text or listener.
        return MBSettingMenu.values().size
    }
}
