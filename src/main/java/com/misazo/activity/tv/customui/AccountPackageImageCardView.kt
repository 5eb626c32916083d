/*
 * Inflates the TV account-package cell layout into this frame and caches its linear layout, name,
 * title and expiry text views and button so callers can fill them directly after construction.
 * Selection changes are forwarded to an optional delegate.
 */
package com.misazo.activity.tv.customui

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.misazo.setting.R
import timber.log.Timber

class AccountPackageImageCardView(context: Context) : FrameLayout(context) {

    var delegate: AccountPackageImageCardViewDelegate? = null

    lateinit var packageLinearLayout: LinearLayout
    lateinit var packageNameTextView: TextView
    lateinit var packageTitleTextView: TextView
    lateinit var packageExpireTextView: TextView
    lateinit var packageAutoButton: Button

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.cell_tv_account_package, this, true)

        packageLinearLayout = findViewById(R.id.cell_mb_account_package_linear_layout)
        packageNameTextView = findViewById(R.id.cell_mb_account_package_name_text_view)
        packageTitleTextView = findViewById(R.id.cell_mb_account_package_title_text_view)
        packageExpireTextView = findViewById(R.id.cell_mb_account_package_expire_text_view)

        packageAutoButton = findViewById(R.id.cell_mb_account_package_auto_button)
        // Removing the transformation method stops the button from applying a text transformation,
        // such as all caps set by a theme, so its label shows exactly as assigned.
        packageAutoButton.transformationMethod = null
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        Timber.d("Channel image card view set selected : $selected")

        // The delegate is notified on every setSelected call, for both true and false, and is not
        // told which value was set.
        delegate?.onAccountPackageItemSelected()
    }
}
