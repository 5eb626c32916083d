/*
 * Callbacks from the account menu rows and from the buy-package button.
 */
package com.misazo.activity.mobile.ui.adapter

interface MBAccountMenuAdapterDelegate {
    fun onAccountMenuItemSelected(position: Int)
    fun onBuyPackageButtonClicked()
}
