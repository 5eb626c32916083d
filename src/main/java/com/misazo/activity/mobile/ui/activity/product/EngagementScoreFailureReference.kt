/*
 * Forwards a score request failure, made of a code and an optional message, to onGetScoreFailed on
 * the bound MBProductDetailActivity.
 */
package com.misazo.activity.mobile.ui.activity.product

import kotlin.jvm.internal.FunctionReferenceImpl

internal class EngagementScoreFailureReference(receiver: Any) : FunctionReferenceImpl(2, receiver, MBProductDetailActivity::class.java, "onGetScoreFailed", "onGetScoreFailed(ILjava/lang/String;)V", 0), Function2<Int, String?, Unit> {
    /**
     * Unlike the other failure adapters beside it, this message is nullable and is passed through
     * as is.
     */
    override fun invoke(code: Int, message: String?) {
        (receiver as MBProductDetailActivity).onGetScoreFailed(code, message)
    }
}
