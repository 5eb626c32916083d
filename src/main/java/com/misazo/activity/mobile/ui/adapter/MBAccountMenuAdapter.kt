/*
 * Shows the account settings screen as a fixed list of rows, one per MBAccountMenu entry, filled
 * from a single ProfileElement. The row count comes from the enum, and each bound row is matched
 * to an entry by comparing the adapter position with that entry's position. Row taps and the
 * buy-package button are forwarded to the MBAccountMenuAdapterDelegate, which receives the row's
 * position.
 */
package com.misazo.activity.mobile.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.misazo.activity.R
import com.misazo.activity.api.model.ProfileElement
import com.misazo.activity.util.Utils

/**
 * Reassigning profileElement changes what later binds show; rows already on screen keep their old
 * text until they are bound again.
 */
class MBAccountMenuAdapter(
    var delegate: MBAccountMenuAdapterDelegate,
    var profileElement: ProfileElement): RecyclerView.Adapter<MBAccountMenuAdapter.MBAccountMenuViewHolder>() {

    /**
     * This is set in onCreateViewHolder, so it stays null until the first row is created. While it
     * is null, the English fallback titles in onBindViewHolder are used.
     */
    var mContext: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBAccountMenuViewHolder {
        mContext = parent.context
        return LayoutInflater.from(parent.context).inflate(R.layout.cell_mb_account_menu_item, parent, false).run {
            return MBAccountMenuViewHolder(this, delegate)
        }
    }

    /**
     * Every profile field is read and defaulted on each bind, even for rows that do not use it. A
     * missing username, package or expiry becomes an empty string before it reaches the holder.
     */
    override fun onBindViewHolder(holder: MBAccountMenuViewHolder, position: Int) {
        val username: String = profileElement.username ?: ""
        val packageName: String = profileElement.package_registered?._package?.name ?: ""
        val expiresAt: String = profileElement.package_registered?.expires_at ?: ""
        // The empty-string default is passed on to Utils.formatExpireDate, so that call also runs
        // when the profile has no registered package.
        val formatExpiresAt: String = Utils.formatExpireDate(expiresAt)
        // Only the PackageExpires row turns the buy button on. The three action rows pass an empty
        // description and rely on the tap handler alone.
        if (position == MBAccountMenu.Username.position) {
            val title: String = mContext?.getString(R.string.tv_setting_username) ?: "Username"
            holder.bindAccountMenu(
                title = title,
                description = username,
                position = MBAccountMenu.Username.position
            )
        } else if (position == MBAccountMenu.PurchasePlan.position) {
            val title: String = mContext?.getString(R.string.tv_setting_package_name) ?: "Package"
            holder.bindAccountMenu(
                title = title,
                description = packageName,
                position = MBAccountMenu.PurchasePlan.position
            )
        } else if (position == MBAccountMenu.PackageExpires.position) {
            val title: String = mContext?.getString(R.string.profile_expires_at) ?: "Expires"
            holder.bindAccountMenu(
                title = title,
                description = formatExpiresAt,
                isBuyPackageMenuVisible = true,
                position = MBAccountMenu.PackageExpires.position
            )
        } else if (position == MBAccountMenu.ChangePassword.position) {
            val title: String = mContext?.getString(R.string.change_password) ?: "Change password"
            holder.bindAccountMenu(
                title = title,
                description = "",
                position = MBAccountMenu.ChangePassword.position
            )
        } else if (position == MBAccountMenu.Devices.position) {
            val title: String = mContext?.getString(R.string.mb_account_devices) ?: "Devices"
            holder.bindAccountMenu(
                title = title,
                description = "",
                position = MBAccountMenu.Devices.position
            )
        } else if (position == MBAccountMenu.DeleteAccount.position) {
            val title: String = mContext?.getString(R.string.delete_account) ?: "Delete Account"
            holder.bindAccountMenu(
                title = title,
                description = "",
                position = MBAccountMenu.DeleteAccount.position
            )
        }
    }

    /**
     * This relies on the enum positions running 0 to values().size - 1 with no gaps. Otherwise a
     * row index would match no branch and the row would stay unbound.
     */
    override fun getItemCount(): Int {
        return MBAccountMenu.values().size
    }

    /**
     * The holder keeps the delegate it was created with, so replacing the adapter's delegate
     * afterwards does not reach holders that already exist.
     */
    class MBAccountMenuViewHolder(itemView: View, var delegate: MBAccountMenuAdapterDelegate): RecyclerView.ViewHolder(itemView) {
        private var mTitleTextView: TextView? = itemView.findViewById(R.id.cell_mb_account_menu_title_text_view)
        private var mDescriptionTextView: TextView? = itemView.findViewById(R.id.cell_mb_account_menu_description_text_view)
        private var mBuyPackageButton: Button? = itemView.findViewById(R.id.cell_mb_account_menu_buy_package_button)

        /**
         * Title and description are overwritten on every bind, which clears text left behind by
         * whichever row last used this recycled view.
         */
        fun bindAccountMenu(title: String,
                            description: String,
                            isBuyPackageMenuVisible: Boolean = false,
                            position: Int) {
            mTitleTextView?.text = title
            mDescriptionTextView?.text = description

            // The click listener is set only on the visible branch. When a recycled view was last
            // used for the expires row, its old listener stays attached but the button is hidden
            // by GONE.
            if (isBuyPackageMenuVisible) {
                mBuyPackageButton?.visibility = View.VISIBLE
                mBuyPackageButton?.setOnClickListener {
                    delegate.onBuyPackageButtonClicked()
                }
            } else {
                mBuyPackageButton?.visibility = View.GONE
            }

            // This passes the menu's position rather than the adapter position. With the current
            // enum both values are the same.
            itemView.setOnClickListener {
                delegate.onAccountMenuItemSelected(position)
            }
        }
    }
}
