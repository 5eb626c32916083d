/*
 * Drives a Google Play Billing subscription change from an old product to a new one and reports
 * the outcome to a delegate. changeSubscription stores the request and connects the billing
 * client. On an OK setup it queries the new product, and the first result goes to
 * launchChangeFlow, which opens the purchase screen with the old purchase token and the chosen
 * proration mode. Play then delivers results to purchasedUpdateListener, which acknowledges
 * completed purchases and calls the matching delegate method.
 */
package com.misazo.activity.iap

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.common.collect.ImmutableList
import java.util.Locale
import okhttp3.internal.immutableListOf
import timber.log.Timber

class GMSIAPChangeHandler(
  var activity: Activity,
  var delegate: GMSIAPChangeHandlerDelegate,
) {

  private var mOldSku: String? = null;
  private var mNewSku: String? = null;
  private var mProrationMode: String? = null;
  private var mOldPurchaseToken: String? = null;

  /**
   * Declared before billingClient because property initializers run top to bottom and the builder
   * needs this listener. An OK code with a null purchase list falls to the failure branch, as does
   * any code other than OK or USER_CANCELED.
   */
  private val purchasedUpdateListener = PurchasesUpdatedListener { billingResult, purchases ->
    Timber.d("Subs change handler , Purchases Updated listener");

    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
      for (purchase in purchases) {
        // Each purchase is handled on its own: PURCHASED is acknowledged and reported as success,
        // PENDING is reported as pending, and any other state is only logged.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
          Timber.d("purchased!");
          // The acknowledgement runs asynchronously, so onSubsChangeSuccess is called without
          // waiting for its result.
          sendSubscriptionAcknowledge(purchase);
          delegate.onSubsChangeSuccess(purchase);
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
          Timber.d("pending.");
          delegate.onSubsChangePending(purchase);
        } else {
          Timber.d("purchase state : " + "unknown");
        }
      }
    } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
      Timber.d("User cancel");
      delegate.onSubsChangeUserCanceled();
    } else {
      Timber.d("Purchase failed");
      delegate.onSubsChangeFailed();
    }
  }

  private val billingClient: BillingClient = BillingClient.newBuilder(activity)
      .enablePendingPurchases()
      .setListener(purchasedUpdateListener)
      .build()

  fun changeSubscription(
    oldSku: String,
    newSku: String,
    mode: String,
    oldPurchaseToken: String) {
    Timber.d(
        "Changing subscription , old sku : " + oldSku + ", newSku : " + newSku + ",proration Mode : " + mode);
    // Kept in fields because the connection and product-query callbacks run later;
    // launchChangeFlow reads the token and getProrationMode reads the mode.
    mOldSku = oldSku;
    mNewSku = newSku;
    mProrationMode = mode;
    mOldPurchaseToken = oldPurchaseToken;

    Timber.d("Starting billing client connection");

    billingClient.startConnection(object : BillingClientStateListener {
      override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Only an OK setup result moves on to the product query.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
          Timber.d("Billing client ready")
          queryProductDetail(newSku)
        }
      }

      override fun onBillingServiceDisconnected() {
        Timber.d("Billing client disconnected");
        delegate.onSubsChangeFailed();
      }
    });
  }


  private fun queryProductDetail(productID: String) {
    Timber.d("Querying product detail : " + productID);
    val queryProductDetailsParams =
        QueryProductDetailsParams.newBuilder()
            .setProductList(
                ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productID)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()))
            .build();

    billingClient.queryProductDetailsAsync(
        queryProductDetailsParams) { billingResult,
                                     productDetailsList ->
      kotlin.run {
        Timber.d("Billing result : " + billingResult)
        // The path depends only on the list. An empty list reports failure; otherwise the first
        // entry, matching the single product requested above, is launched.
        if (productDetailsList.isEmpty()) {
          Timber.d("Query product detail return null or empty")
          delegate.onSubsChangeFailed()
        } else {
          Timber.d("Query product detail success")
          val product = productDetailsList[0];
          Timber.d("Product detail : " + product)
          launchChangeFlow(product)
        }
      }
    }
  }

  private fun launchChangeFlow(productDetails: ProductDetails) {
    Timber.d("Launching change flow : " + productDetails);
    // Uses the token of the first subscription offer; when there are no offers, an empty string is
    // passed to the builder instead.
    val offerToken =
        productDetails.subscriptionOfferDetails?.get(0)?.offerToken;
    Timber.d("offer token : " + offerToken);

    val prorationMode = getProrationMode();
    val productDetailsParamsList = immutableListOf(
        BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(offerToken ?: "")
            .build(),
    );
    // The update parameters tie the new purchase to the old subscription through the stored token,
    // or through an empty string if none was stored.
    val billingFlowParams = BillingFlowParams.newBuilder()
        .setProductDetailsParamsList(productDetailsParamsList)
        .setSubscriptionUpdateParams(
            BillingFlowParams.SubscriptionUpdateParams
                .newBuilder()
                .setOldSkuPurchaseToken(mOldPurchaseToken ?: "")
                .setReplaceSkusProrationMode(prorationMode)
                .build()
        )
        .build()
    // The outcome of this screen arrives later in purchasedUpdateListener, not as a return value
    // here.
    billingClient.launchBillingFlow(activity, billingFlowParams)
  }


  /**
   * Repeated updates for an already acknowledged purchase send no second request, and the
   * acknowledge result is only logged.
   */
  private fun sendSubscriptionAcknowledge(purchase: Purchase) {
    if (!purchase.isAcknowledged &&
        purchase.purchaseState == Purchase.PurchaseState.PURCHASED
    ) {
      Timber.d("Sending purchase ackowledge : " + purchase);
      val acknowledgePurchaseParams =
          AcknowledgePurchaseParams.newBuilder()
              .setPurchaseToken(purchase.purchaseToken)
              .build()
      billingClient.acknowledgePurchase(
          acknowledgePurchaseParams
      ) { billingResult ->
        Timber.d(
            "Purchase Acknowledge Result  ,Billing result : " + billingResult + " , billing result code : " + billingResult.responseCode + " , message : " + billingResult.debugMessage);
      }
    } else {
      Timber.d("purchase is either acknowledge or not purchased yet , skipping");
    }
  }

  private fun getProrationMode(): Int {
    // Matches the stored mode case-insensitively with Locale.ROOT, so "deferred" maps to DEFERRED;
    // a null mode or any unrecognised name also falls back to DEFERRED.
    return when (mProrationMode?.uppercase(Locale.ROOT)) {
      "IMMEDIATE_WITH_TIME_PRORATION" -> BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION
      "IMMEDIATE_AND_CHARGE_PRORATED_PRICE" -> BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE
      "IMMEDIATE_WITHOUT_PRORATION" -> BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION
      "DEFERRED" -> BillingFlowParams.ProrationMode.DEFERRED
      "IMMEDIATE_AND_CHARGE_FULL_PRICE" -> BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE
      else -> BillingFlowParams.ProrationMode.DEFERRED;
    }
  }

  fun clearConnection(){
    // Any exception from endConnection is caught and discarded, so callers see no error from this
    // call.
    try {
      billingClient.endConnection()
    } catch (e : Exception){

    }
  }
}
