/*
 * Forwards a related-content load failure, given as a code and a message, to onLoadRelatedFailed
 * on the bound MBProductDetailActivity.
 */
package com.misazo.activity.mobile.ui.activity.product

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The message type is non-null, so a caller cannot hand a null message through this adapter.
 */
internal class LoadRelatedFailureReference(receiver: Any) : FunctionReferenceImpl(2, receiver, MBProductDetailActivity::class.java, "onLoadRelatedFailed", "onLoadRelatedFailed(ILjava/lang/String;)V", 0), Function2<Int, String, Unit> {
    override fun invoke(code: Int, message: String) {
        (receiver as MBProductDetailActivity).onLoadRelatedFailed(code, message)
    }
}
