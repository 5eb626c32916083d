/*
 * Side menu entries, each with a fixed row index from 0 to 10.
 */
package com.misazo.activity.mobile.ui.adapter

enum class MBSideMenu(val position: Int) {
    ProfileElement(0),
    BuyPackage(1),
    CancelPackage(2),
    Notification(3),
    RedeemCode(4),
    Favorite(5),
    MyHistory(6),
    Setting(7),
    SmartTVLogin(8),
    Help(9),
    Logout(10)
}
