/*
 * Forwards a profile load failure, given as an error code and a message, to onLoadProfileFailed on
 * the bound MBProductDetailActivity.
 */
package com.misazo.activity.mobile.ui.activity.product

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The receiver must be an MBProductDetailActivity, or the cast inside invoke throws.
 */
internal class LoadProfileFailureReference(receiver: Any) : FunctionReferenceImpl(2, receiver, MBProductDetailActivity::class.java, "onLoadProfileFailed", "onLoadProfileFailed(ILjava/lang/String;)V", 0), Function2<Int, String, Unit> {
    override fun invoke(code: Int, message: String) {
        (receiver as MBProductDetailActivity).onLoadProfileFailed(code, message)
    }
}
