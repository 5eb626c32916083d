/*
 * Forwards a trailer load failure, given as a code and a message, to onLoadTrailerFailed on the
 * bound MBProductDetailActivity.
 */
package com.misazo.activity.mobile.ui.activity.product

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The receiver must be an MBProductDetailActivity, otherwise invoke throws ClassCastException.
 */
internal class LoadTrailerFailureReference(receiver: Any) : FunctionReferenceImpl(2, receiver, MBProductDetailActivity::class.java, "onLoadTrailerFailed", "onLoadTrailerFailed(ILjava/lang/String;)V", 0), Function2<Int, String, Unit> {
    override fun invoke(code: Int, message: String) {
        (receiver as MBProductDetailActivity).onLoadTrailerFailed(code, message)
    }
}
