/*
 * Forwards a purchase-send failure, given as a code and a message, to onSendPurchaseFailed on the
 * bound MBProductDetailActivity.
 */
package com.misazo.activity.mobile.ui.activity.product

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The message parameter is non-null, so a caller cannot pass null through this adapter.
 */
internal class SendPurchaseFailureReference(receiver: Any) : FunctionReferenceImpl(2, receiver, MBProductDetailActivity::class.java, "onSendPurchaseFailed", "onSendPurchaseFailed(ILjava/lang/String;)V", 0), Function2<Int, String, Unit> {
    override fun invoke(code: Int, message: String) {
        (receiver as MBProductDetailActivity).onSendPurchaseFailed(code, message)
    }
}
