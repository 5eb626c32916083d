/*
 * Wraps onPostFastTrackPurchaseSuccessSuccess of a bound MBProductDetailActivity as a no-argument
 * callback.
 */
package com.misazo.activity.mobile.ui.activity.product

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * This is the same target as FastTrackRetrySuccessReference, so both success paths share one
 * handler.
 */
internal class GmsPurchaseSuccessReference(receiver: Any) : FunctionReferenceImpl(0, receiver, MBProductDetailActivity::class.java, "onPostFastTrackPurchaseSuccessSuccess", "onPostFastTrackPurchaseSuccessSuccess()V", 0), Function0<Unit> {
    override fun invoke() {
        (receiver as MBProductDetailActivity).onPostFastTrackPurchaseSuccessSuccess()
    }
}
