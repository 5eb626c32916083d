package com.misazo.activity.iap

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import timber.log.Timber

/**
 * Wraps one Play Billing client tied to this activity. Purchase outcomes reach the delegate
 * through purchasedUpdateListener, and each purchaseSKU or restorePurchase call opens its own
 * connection.
 */
class GMSIAPHandler(var activity: Activity, var delegate: GMSIAPHandlerDelegate) {

    companion object{
        val TAG = "GMSIAPHandler"
    }

    private val billingClient: BillingClient

    // below line is object of purchase updates listener
    private val purchasedUpdateListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            // callback response
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                // when response code is of purchase is ok and
                // purchase list is not null we are handling
                // the purchases items.
                for (purchase in purchases) {
                    // in purchases list we are getting all purchase
                    // items and checing their states below.
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        // Acknowledgement is started before the delegate is told, but it runs
                        // asynchronously, so the delegate may run before it finishes. Play refunds
                        // subscriptions left unacknowledged for three days.
                        sendSubscriptionAcknowledge(purchase)
                        // in this case item is purchased and
                        // we are notifying the delegate.
                        delegate.onGMSPurchaseSuccess(purchase)
                    }
                    else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                        // in this case the purchase is pending and
                        // we are notifying the delegate as pending
                        delegate.onGMSPurchasePending(purchase)
                    }
                    else {
                        // Purchases in the unspecified state are only logged, and the delegate
                        // hears nothing about them.
                        Timber.d("purchase state : unknown")
                    }
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // in this case the user cancelled the purchase
                // and we are notifying the delegate.
                delegate.onGMSPurchaseUserCanceled()
            } else {
                // any other response is reported as a failed purchase.
                delegate.onGMSPurchaseFailed()
            }
        }

    /**
     * The listener property is declared above this block, so it is already set when it is handed
     * to the builder. Moving its declaration below init would pass null.
     */
    init {
        // in this line we are initializing our billing client.
        billingClient = BillingClient.newBuilder(this.activity).enablePendingPurchases()
            .setListener(purchasedUpdateListener).build()
    }

    /**
     * Each call opens a new connection. A later service disconnect is reported to the delegate as
     * a failed purchase.
     */
    fun purchaseSKU(sku: String) {
        // in this line we are calling a method to start connection
        // with the billing client and passing sku as well.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // when the response code is ok billing was set up.
                    Timber.d("billing connect success.")

                    // on below line we are calling a query sku details
                    // list method to query sku details for our product id
                    querySKUDetails(sku)
                }
            }

            override fun onBillingServiceDisconnected() {
                // when billing service is disconnected we are
                // reporting a failed purchase.
                delegate.onGMSPurchaseFailed()
            }

        })
    }

    /**
     * This queries only the subscription type, so a product id sold as a one-time item comes back
     * with no details.
     */
    private fun querySKUDetails(sku: String) {

        val skuList: ArrayList<String> = ArrayList()
        skuList.add(sku)
        val params = SkuDetailsParams.newBuilder()

        // inside this line we are calling method to
        // query our params for sku details.
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        // This callback may run off the main thread, which is why the purchase flow is posted to
        // the UI thread below.
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            // this is sku detail list response call back
            Timber.d("Billing result : $billingResult")
            // A null list and an empty list both end as a failed purchase.
            if (skuDetailsList != null) {
                // in this case we are checking if sku details list size is > 0
                if (skuDetailsList.size > 0) {

                    // on below line we are getting sku details on first item.
                    val skuDetails = skuDetailsList[0]
                    Timber.d("each sku detail : $skuDetails")

                    // on below line we are calling a method for
                    // launching purchase flow
                    activity.runOnUiThread {
                        launchPurchaseFlow(skuDetails)
                    }

                } else {
                    // this is the case when sku details list is empty.
                    delegate.onGMSPurchaseFailed()
                }
            } else {
                Timber.d("sku detail is null")
                delegate.onGMSPurchaseFailed()
            }
        }
    }

    private fun launchPurchaseFlow(skuDetails: SkuDetails) {
        Timber.d("Launching purchase flow for : $skuDetails")
        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        // This result only says whether the flow started. The purchase outcome arrives later in
        // purchasedUpdateListener.
        val responseCode = billingClient.launchBillingFlow(activity, billingFlowParams)
        Timber.d("response code : $responseCode")
    }

    /**
     * Only purchased, not yet acknowledged purchases are acknowledged, so repeated calls for the
     * same purchase are skipped. The acknowledgement result is only logged.
     */
    fun sendSubscriptionAcknowledge(purchase: Purchase) {
        // on below line we are checking if purchase is acknowledged.
        // if the purchase is not acknowledged and is purchased
        // we are sending the acknowledgement.

        if (!purchase.isAcknowledged && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            Timber.d("Sending purchase ackowledge : $purchase")
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(acknowledgePurchaseParams) {
                Timber.d("Purchase Acknowledge Result  ,Billing result : $it , billing result code : ${it.responseCode} , message : ${it.debugMessage}")
            }
        } else {
            // If item is already acknowledged or not purchased
            // there is nothing to acknowledge.
            Timber.d("purchase is either acknowledge or not purchased yet , skipping")
        }
    }

    /**
     * With shouldRestoreAll false, only unacknowledged purchased subscriptions go to the delegate.
     * With true, every purchased subscription does.
     */
    fun restorePurchase(shouldRestoreAll: Boolean = false) {
        Timber.d("Restoring purchase ")
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Timber.d("restore purchase disconnected")
            }

            override fun onBillingSetupFinished(p0: BillingResult) {
                Timber.d("on billing setup finished , querying past purchase ")

                // on below line we are invoking billing client to
                // query for active subscription
                // purchase history.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) {
                    billingResult: BillingResult,
                    purchasesList: MutableList<Purchase> ->
                    Timber.d("billing result : ${billingResult.responseCode} , ${billingResult.debugMessage}")
                    // This becomes true once any subscription is forwarded. For example, with two
                    // purchased subscriptions, one already acknowledged, and shouldRestoreAll
                    // false, there is one onGMSPurchaseSuccess and then onGMSRestoreSuccess. An
                    // empty list ends in onGMSRestoreNotFound.
                    var isSuccess = false
                    // on below line we are passing every purchased subscription
                    // (or only unacknowledged ones unless restoring all) to the delegate.
                    for (sub in purchasesList) {
                        if (sub.purchaseState == Purchase.PurchaseState.PURCHASED && (shouldRestoreAll || !sub.isAcknowledged)) {
                            Timber.d("telling vidhub server to bind , order id and purchase token")
                            // The per-purchase callbacks all fire before the single restore
                            // result.
                            delegate.onGMSPurchaseSuccess(sub)
                            isSuccess = true
                        }
                    }
                    if(isSuccess){
                        delegate.onGMSRestoreSuccess()
                    }else{
                        delegate.onGMSRestoreNotFound()
                    }

                }
            }

        })
    }

    /**
     * Exceptions from endConnection are swallowed so teardown never throws.
     */
    fun clearConnection(){
        try {
            billingClient.endConnection()
        }catch (e : Exception){}
    }
}
