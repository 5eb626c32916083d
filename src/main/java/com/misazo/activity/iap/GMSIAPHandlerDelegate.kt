/*
 * Declares the callbacks an in-app purchase handler uses to report outcomes; both restore
 * callbacks default to doing nothing.
 */
package com.misazo.activity.iap

import com.android.billingclient.api.Purchase

interface GMSIAPHandlerDelegate {
    fun onGMSPurchaseSuccess(purchase : Purchase?)
    fun onGMSPurchaseFailed()
    fun onGMSPurchaseUserCanceled()
    fun onGMSPurchasePending(purchase : Purchase?)
    fun onGMSRestoreSuccess(){}
    fun onGMSRestoreNotFound(){}
}
