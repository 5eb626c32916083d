/*
 * Wraps the no-argument onSendPurchaseSuccess handler of a bound MBProductDetailActivity as a
 * Function0 callback.
 */
package com.misazo.activity.mobile.ui.activity.product

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 matches the empty JVM signature recorded for the target.
 */
internal class SendPurchaseSuccessReference(receiver: Any) : FunctionReferenceImpl(0, receiver, MBProductDetailActivity::class.java, "onSendPurchaseSuccess", "onSendPurchaseSuccess()V", 0), Function0<Unit> {
    override fun invoke() {
        (receiver as MBProductDetailActivity).onSendPurchaseSuccess()
    }
}
