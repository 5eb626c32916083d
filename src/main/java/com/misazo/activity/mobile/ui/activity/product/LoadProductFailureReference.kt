/*
 * Passes a single failure message to onLoadProductFailed on the bound MBProductDetailActivity.
 */
package com.misazo.activity.mobile.ui.activity.product

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Unlike the other failure adapters, this one carries no error code, which is why its arity is 1.
 */
internal class LoadProductFailureReference(receiver: Any) : FunctionReferenceImpl(1, receiver, MBProductDetailActivity::class.java, "onLoadProductFailed", "onLoadProductFailed(Ljava/lang/String;)V", 0), Function1<String, Unit> {
    override fun invoke(p0: String) {
        (receiver as MBProductDetailActivity).onLoadProductFailed(p0)
    }
}
