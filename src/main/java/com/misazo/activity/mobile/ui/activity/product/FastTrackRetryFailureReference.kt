/*
 * Routes an error code and message to onPostFastTrackPurchaseSuccessFailed on the bound
 * MBProductDetailActivity.
 */
package com.misazo.activity.mobile.ui.activity.product

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * GmsPurchaseFailureReference targets the same handler with the same signature, so both failure
 * paths end in one method.
 */
internal class FastTrackRetryFailureReference(receiver: Any) : FunctionReferenceImpl(2, receiver, MBProductDetailActivity::class.java, "onPostFastTrackPurchaseSuccessFailed", "onPostFastTrackPurchaseSuccessFailed(ILjava/lang/String;)V", 0), Function2<Int, String, Unit> {
    override fun invoke(code: Int, message: String) {
        (receiver as MBProductDetailActivity).onPostFastTrackPurchaseSuccessFailed(code, message)
    }
}
