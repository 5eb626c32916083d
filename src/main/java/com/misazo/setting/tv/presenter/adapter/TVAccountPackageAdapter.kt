/*
 * Shows account packages as rows in a RecyclerView, taking rows from one of two lists depending on
 * the mode string. In Package mode the rows come from the registered packages, and in AddonPackage
 * mode they come from the extra packages. getItemCount and onBindViewHolder branch on the same
 * mode, so each row position indexes the list that was counted. Any other mode, or a null list,
 * gives zero rows. The view holder fills in the name, the title and an end line made of the
 * end_package label and a date formatted for the device language.
 */
package com.misazo.setting.tv.presenter.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.misazo.data.config.util.AppLanguage
import com.misazo.activity.api.model.ExtraPackagesElement
import com.misazo.data.profile.data.model.PackageRegistered
import com.misazo.setting.R
import com.misazo.setting.tv.TVAccountMode
import com.misazo.ui.util.datetime.DateTimeUtils

import timber.log.Timber

class TVAccountPackageAdapter(
    var activity: Activity,
    private var profilePackageRegisterList: List<PackageRegistered>? = null,
    private var extraPackageList: List<ExtraPackagesElement>? = null,
    var mode: String? = null
) : RecyclerView.Adapter<TVAccountPackageAdapter.TVAccountPackageAdapterViewHolder>() {

    /**
     * Holds the parent's context, set each time a view holder is created; it stays null until the
     * first one is created.
     */
    var mContext: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TVAccountPackageAdapterViewHolder {
        mContext = parent.context
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_tv_account_package, parent, false)
        // The cell root never takes focus, in touch mode or otherwise.
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        return TVAccountPackageAdapterViewHolder(view)
    }

    override fun onBindViewHolder(holder: TVAccountPackageAdapterViewHolder, position: Int) {
        // Any exception while binding is only logged, so the holder keeps whatever text it showed
        // before.
        try {
            if ( mode == TVAccountMode.Package.getMode() ){
                profilePackageRegisterList?.let {
                    // The position is in range because getItemCount took its size from this same
                    // list in this mode.
                    val packageRegister = it.get(position)
                    // A null element is skipped and the row keeps its old content.
                    packageRegister?.apply {
                        holder.bindPackageCategoryItem(activity, this, null, mode)
                    }
                }
            } else if ( mode == TVAccountMode.AddonPackage.getMode() ){
                extraPackageList?.let {
                    val extraPackage = it.get(position)
                    extraPackage?.apply {
                        holder.bindPackageCategoryItem(activity, null, this, mode)
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e("Bind failed at position :${position}")
        }
    }

    /**
     * For example, Package mode with three registered packages gives 3, while a null mode, or a
     * null list for the current mode, gives 0.
     */
    override fun getItemCount(): Int {
        if ( mode == TVAccountMode.Package.getMode() ){
            profilePackageRegisterList?.let {
                return it.size
            }
        } else if ( mode == TVAccountMode.AddonPackage.getMode() ){
            extraPackageList?.let {
                return it.size
            }

        }
        return 0
    }

    class TVAccountPackageAdapterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val packageNameTextView = itemView.findViewById<TextView>(R.id.cell_mb_account_package_name_text_view)
        private val packageTitleTextView = itemView.findViewById<TextView>(R.id.cell_mb_account_package_title_text_view)
        private val packageExpireTextView = itemView.findViewById<TextView>(R.id.cell_mb_account_package_expire_text_view)
        private val packageAutoButton = itemView.findViewById<Button>(R.id.cell_mb_account_package_auto_button)

        /**
         * Only the argument that matches the mode is read. A call whose mode matches neither
         * branch changes nothing except the button's transformation method.
         */
        fun bindPackageCategoryItem(activity: Activity,packageRegister: PackageRegistered? = null,extraPackageList: ExtraPackagesElement? = null, mode: String? = null) {

            Timber.d("Bind failed at position packageRegister: ${packageRegister}")
            Timber.d("Bind failed at position extraPackageList: ${extraPackageList}")

            // With no transformation method, the button shows its text exactly as set rather than
            // transformed, for example into capitals.
            packageAutoButton.transformationMethod = null

            // A registered package shows its name, title and end date, as its poster card does.
            if ( mode == TVAccountMode.Package.getMode() ) {
                packageRegister?.let {
                    packageNameTextView.text = it.packageElement?.name ?: ""
                    packageTitleTextView.text = it.packageElement?.displayTitle ?: ""
                    packageExpireTextView.text = endText(activity, it.expiresAt)
                }
            }
            if ( mode == TVAccountMode.AddonPackage.getMode() ) {
                extraPackageList?.let {
                    // An add-on without packages leaves all three texts as they were.
                    if (it.packages != null) {
                        packageNameTextView.text = it.packages?.name ?: ""
                        // For add-ons, the title slot shows the package duration.
                        packageTitleTextView.text = it.packages?.duration ?: ""
                        packageExpireTextView.text = endText(activity, it.expires_at)
                        // Hidden only in the add-on branch; the Package branch does not set the
                        // button's visibility.
                        packageAutoButton.visibility = View.GONE
                    }
                }
            }
        }

        /**
         * Builds the label, then " : ", then the formatted date with " - " collapsed to a space,
         * so "A - B" becomes "A B". A null expiresAt leaves only the label and " : ".
         */
        private fun endText(activity: Activity, expiresAt: String?): String =
            "${activity.getString(R.string.end_package)} : ${
                expiresAt?.let { DateTimeUtils.convertToDisplayDateTime(it, AppLanguage.deviceLanguage) }?.replace(" - ", " ") ?: ""
            }"

    }
}
