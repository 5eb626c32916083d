/*
 * Builds a RecyclerView side menu in which row 0 is either a profile header or a login row, and
 * the other rows are menu entries matched to the `position` values of the `MBSideMenu` constants.
 * `getItemViewType` chooses the layout, `onCreateViewHolder` inflates it and stores the parent's
 * context, and `onBindViewHolder` maps each position to one of the view holder's bind methods.
 * Taps on menu entries go to the delegate along with the row position. The header's switch button
 * opens `MBSubProfileActivity` and the login row opens `MBOnboardingActivity` directly, without
 * going through the delegate.
 */
package com.misazo.activity.mobile.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.model.ProfileElement
import com.misazo.activity.api.model.SubProfileElement
import com.misazo.activity.mobile.ui.activity.MBOnboardingActivity
import com.misazo.activity.mobile.ui.activity.MBSubProfileActivity
import com.misazo.activity.util.NotificationInbox
import com.misazo.activity.util.Utils
import timber.log.Timber

class MBSideMenuAdapter
(var profileElement: ProfileElement?,var delegate : MBSideMenuAdapterDelegate
)
    : RecyclerView.Adapter<MBSideMenuAdapter.MBSideMenuViewHolder>() {
    companion object {
        val TAG = MBSideMenuAdapter::class.java.simpleName
        /**
         * These view-type values are produced by `getItemViewType` and read back in
         * `onCreateViewHolder` to choose which layout to inflate.
         */
        const val VIEW_TYPE_PROFILE = 0
        const val VIEW_TYPE_ITEM = 1
    }

    // This stays null until the first `onCreateViewHolder` call, and it is the only context
    // `onBindViewHolder` uses to look up menu labels.
    var mContext: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MBSideMenuViewHolder {
        // The context is kept here so that `onBindViewHolder`, which receives no parent, can still
        // resolve string resources.
        mContext = parent.context
        return if (viewType == VIEW_TYPE_PROFILE) {
            MBSideMenuViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.cell_mb_side_menu_profile_section, parent, false),delegate
            )
        } else {
            MBSideMenuViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.cell_mb_side_menu_item, parent, false),delegate
            )
        }
    }

    // With a profile there is one row per `MBSideMenu` constant, so adding a constant also adds a
    // row.
    override fun getItemCount(): Int {
        // return if there is no profile data exist, only one menu which is will not be 0 but 1(login/logout menu)
        // otherwise, show full menu (profile section + normal menus)
        return if (profileElement == null) 1 else MBSideMenu.values().size
    }

    override fun onBindViewHolder(holder: MBSideMenuViewHolder, position: Int) {
        // Position 0 is checked before any menu constant, so a constant whose `position` is 0
        // never reaches its own branch below.
        if (position == 0) {
            // first cell is profile section or login button
            if (profileElement != null) {
                // we have profile data, show profile info
                holder.bindProfile(profileElement)
            } else {
                // we do not have profile yet, user need to login
                holder.bindLogin()
            }
        } else if (position == MBSideMenu.BuyPackage.position) {
            // Each English literal after `?:` is used only when `mContext` is null at bind time.
            holder.bindMenuItem(mContext?.getString(R.string.buy_package) ?:"Buy Package",MBSideMenu.BuyPackage.position)
        } else if (position == MBSideMenu.CancelPackage.position) {
            holder.bindMenuItem(mContext?.getString(R.string.cancel_package) ?:"Cancel package",MBSideMenu.CancelPackage.position)
        } else if (position == MBSideMenu.Notification.position) {
            // Only Notification passes true for the message badge.
            holder.bindMenuItem(mContext?.getString(R.string.notification) ?:"Notification",MBSideMenu.Notification.position,true)
        } else if (position == MBSideMenu.RedeemCode.position) {
            holder.bindMenuItem(mContext?.getString(R.string.redeem_code) ?:"Redeem Code",MBSideMenu.RedeemCode.position)
        } else if (position == MBSideMenu.Favorite.position) {
            holder.bindMenuItem(mContext?.getString(R.string.Favorite) ?:"Favorite",MBSideMenu.Favorite.position)
        } else if (position == MBSideMenu.MyHistory.position) {
            holder.bindMenuItem(mContext?.getString(R.string.my_history) ?:"My history",MBSideMenu.MyHistory.position)
        } else if (position == MBSideMenu.Setting.position) {
            // Setting and Logout are the only entries that pass true for the separator.
            holder.bindMenuItem(mContext?.getString(R.string.tv_main_menu_setting) ?:"Setting",MBSideMenu.Setting.position,false,true)
        } else if (position == MBSideMenu.SmartTVLogin.position) {
            holder.bindMenuItem(mContext?.getString(R.string.LoginSmartTV) ?:"Login smart TV",MBSideMenu.SmartTVLogin.position)
        } else if (position == MBSideMenu.Help.position) {
            holder.bindMenuItem(mContext?.getString(R.string.Help) ?:"Help",MBSideMenu.Help.position)
        } else if (position == MBSideMenu.Logout.position) {
            holder.bindMenuItem(mContext?.getString(R.string.logout) ?:"Logout",MBSideMenu.Logout.position,false,true)
        } else {
            // A position that matches no `MBSideMenu` constant gets a blank label, but tapping it
            // still sends that position to the delegate.
            holder.bindMenuItem("",position)

        }
    }

    // The profile layout is used only for position 0 when a profile exists. Without a profile the
    // single row uses the item layout, which is why `bindLogin` can write into `mItemTextView`.
    override fun getItemViewType(position: Int): Int {
        var viewType = VIEW_TYPE_ITEM
        if (profileElement == null) {
            viewType = VIEW_TYPE_ITEM
        } else if (position == 0) {
            viewType = VIEW_TYPE_PROFILE
        } else {
            viewType = VIEW_TYPE_ITEM
        }
        return viewType
    }


    // One holder class serves both layouts, so every view lookup is nullable, and a view that is
    // missing from the inflated layout stays null and is skipped by the safe calls.
    class MBSideMenuViewHolder
    (itemView: View, private var delegate : MBSideMenuAdapterDelegate?
    ) : RecyclerView.ViewHolder(itemView) {
        private val mProfileImageView: ImageView? =
            itemView.findViewById(R.id.cell_mb_side_menu_profile_icon_image_view)
        private val mProfileNameTextView: TextView? =
            itemView.findViewById(R.id.cell_mb_side_menu_profile_name_text_view)
        private val mPackageNameTextView: TextView? =
            itemView.findViewById(R.id.cell_mb_side_menu_profile_package_name_text_view)
        private val mPackageDurationTextView: TextView? =
            itemView.findViewById(R.id.cell_mb_side_menu_profile_package_duration_text_view)
        private val mPackageExpiredTextView: TextView? =
            itemView.findViewById(R.id.cell_mb_side_menu_profile_package_expire_text_view)
        private val mSwitchProfileButton: Button? =
            itemView.findViewById(R.id.cell_mb_side_menu_profile_section_switch_profile_button)
        private val mItemLayout: ConstraintLayout? =
            itemView.findViewById(R.id.cell_mb_side_menu_item_layout)
        private val mItemTextView: TextView? = itemView.findViewById(R.id.cell_mb_side_menu_item_text_view)
        private val mBadgeTextView: TextView? =
            itemView.findViewById(R.id.cell_mb_side_menu_item_badge_text_view)
        private val mSeparatorView: View? = itemView.findViewById(R.id.cell_mb_side_menu_separator_view)

        fun bindProfile(profileElement: ProfileElement?) {

            // The switch button's listener is attached before the null check, so the button
            // responds even when no profile element is passed.
            mSwitchProfileButton?.setOnClickListener {
                Timber.d("Switch profile button pressed")

                val context = itemView.context
                context.startActivity(Intent(itemView.context,MBSubProfileActivity::class.java))
                (context as Activity).overridePendingTransition(
                    R.anim.slide_in_enter,
                    R.anim.scale_down
                )
            }

            // do nothing if profile element is null
            if (profileElement == null){
                return
            }

            // If this stays null, the header shows account mode with the default picture and the
            // account name.
            var selectedSubprofile : SubProfileElement? = null

            // The `find` returns the first sub-profile whose id equals
            // `Config.instanceRef.selectedSubProfileID`, or the first entry of all when that id is
            // 0. For example, with the list [A(id 5), B(id 7)], a selected id of 0 gives A, 7
            // gives B, and 9 finds nothing and falls back to A. An empty list leaves the value
            // null.
            if (profileElement.subprofiles != null){
                // have sub-profile data

                // get selected sub-profile from sub-profile list
                selectedSubprofile = profileElement.subprofiles
                    .find { Config.instanceRef.selectedSubProfileID == it.id || Config.instanceRef.selectedSubProfileID == 0  }

                // if there is no selected profile or selected profile not found in the list
                if (selectedSubprofile == null){

                    if (profileElement.subprofiles.isNotEmpty()){
                        // set the first sub-profile as selected profile
                        selectedSubprofile = profileElement.subprofiles[0]
                    }
                }

            }


            // NOTE: without a sub-profile the profile name is shown, otherwise it is replaced with the sub-profile name

            if (selectedSubprofile != null){

                // In sub-profile mode the avatar URL is loaded with a cross-fade, and the
                // sub-profile's name is shown instead of the account name.
                Glide.with(mProfileImageView!!).load(selectedSubprofile.avatar_url).transition(
                    withCrossFade()).into(mProfileImageView!!)

                mProfileNameTextView?.text = selectedSubprofile.name
            }else{
                // no sub-profile, profile mode

                Glide.with(mProfileImageView!!).load(R.drawable.pic_blue_profile).transition(
                    withCrossFade()).into(mProfileImageView!!)

                // set profile name
                if (!profileElement.fullname.isNullOrEmpty()){
                    // The full name is preferred, and the username is shown only when the full
                    // name is null or empty.
                    mProfileNameTextView?.text = profileElement.fullname
                }else{
                    mProfileNameTextView?.text = profileElement.username
                }
            }


            if (profileElement.package_registered != null) {
                mPackageNameTextView?.text = profileElement.package_registered?._package?.name

                // The text is the localized label, then " : ", then the formatted expiry. An empty
                // string is passed to `formatExpireDate` when `expires_at` is null.
                mPackageDurationTextView?.text = itemView.context.getString(R.string.profile_expires_at) + " : " + Utils.formatExpireDate(
                    profileElement.package_registered?.expires_at ?: "")

                if (profileElement.package_registered?.is_expired == true) {
                    // package expired
                    mPackageDurationTextView?.visibility = View.GONE
                    mPackageExpiredTextView?.visibility = View.GONE
                } else {
                    // package active
                    mPackageDurationTextView?.visibility = View.GONE
                    mPackageExpiredTextView?.visibility = View.GONE
                }
            } else {
                // package registered is null, which means no package
                mPackageNameTextView?.text = itemView.resources.getString(R.string.profile_no_package)
                // With no package, the duration text is cleared and the expired label is hidden,
                // leaving only the "no package" name.
                mPackageDurationTextView?.text = ""
                mPackageExpiredTextView?.visibility= View.GONE
            }

        }

        // Every visual state is set on every call because holders are recycled, so a badge or
        // separator from a previous row cannot carry over. The defaults give a plain item at
        // position 0 with no badge and no separator.
        fun bindMenuItem(
            menuName: String,
            position: Int = 0,
            shouldShowMessageBadge: Boolean = false,
            shouldShowSeparator: Boolean = false
        ) {
            mItemTextView?.text = menuName

            // The listener is replaced on each bind and captures this call's `position`, which the
            // delegate receives as the menu identifier.
            mItemLayout?.setOnClickListener {
                delegate?.onSideMenuItemSelected(position)
            }

            if (!shouldShowMessageBadge) {
                mBadgeTextView?.visibility = View.GONE
            } else {

                // `NotificationInbox.newMessageCount` is read only at bind time, so the badge
                // changes only when this row is bound again.
                if (NotificationInbox.newMessageCount > 0) {
                    // new message, show ring badge on view
                    mBadgeTextView?.visibility = View.VISIBLE
                    // The text is cleared so the badge shows as a plain ring rather than a count.
                    mBadgeTextView?.text = ""
                } else {
                    // no new message, do not show ring badge on view
                    mBadgeTextView?.visibility = View.GONE
                }
            }

            // Both branches set the separator's visibility explicitly, so a recycled holder never
            // keeps a separator from another row.
            if (shouldShowSeparator) {
                mSeparatorView?.visibility = View.VISIBLE
            } else {
                mSeparatorView?.visibility = View.GONE
            }

        }

        // This is used for the single row shown when there is no profile. The label is set and
        // tapping starts onboarding directly, and the delegate is never notified.
        fun bindLogin() {
            mItemTextView?.text = itemView.context.getString(R.string.login)

            mItemLayout?.setOnClickListener {
                val intent = Intent(itemView.context, MBOnboardingActivity::class.java)
                itemView.context.startActivity(intent)
            }
        }

    }
}
