package com.misazo.activity.iap

import com.android.billingclient.api.Purchase

/** What GMSIAPChangeHandler tells the screen that owns it. */
interface GMSIAPChangeHandlerDelegate {
    fun onSubsChangeSuccess(purchase: Purchase?)
    fun onSubsChangePending(purchase: Purchase?)
    fun onSubsChangeUserCanceled()
    fun onSubsChangeFailed()
}
