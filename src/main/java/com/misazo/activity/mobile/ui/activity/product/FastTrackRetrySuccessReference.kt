/*
 * Wraps the no-argument onPostFastTrackPurchaseSuccessSuccess handler of a bound
 * MBProductDetailActivity as a Function0 callback.
 */
package com.misazo.activity.mobile.ui.activity.product

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 matches the empty signature, and GmsPurchaseSuccessReference calls this same handler.
 */
internal class FastTrackRetrySuccessReference(receiver: Any) : FunctionReferenceImpl(0, receiver, MBProductDetailActivity::class.java, "onPostFastTrackPurchaseSuccessSuccess", "onPostFastTrackPurchaseSuccessSuccess()V", 0), Function0<Unit> {
    override fun invoke() {
        (receiver as MBProductDetailActivity).onPostFastTrackPurchaseSuccessSuccess()
    }
}
