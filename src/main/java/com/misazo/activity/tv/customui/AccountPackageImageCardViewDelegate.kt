package com.misazo.activity.tv.customui

/** What AccountPackageImageCardView tells the screen that owns it. */
interface AccountPackageImageCardViewDelegate {
    fun onAccountPackageItemSelected()
}
