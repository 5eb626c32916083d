/*
 * Forwards a stream load failure to onLoadStreamFailed on the bound MBProductDetailActivity, as an
 * error code, a message and optional ErrorData.
 */
package com.misazo.activity.mobile.ui.activity.product

import com.misazo.data.network.model.ErrorData
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * This is the only three-argument adapter here, and Function3 matches its arity so the extra
 * ErrorData detail reaches the activity.
 */
internal class LoadStreamFailureReference(receiver: Any) : FunctionReferenceImpl(3, receiver, MBProductDetailActivity::class.java, "onLoadStreamFailed", "onLoadStreamFailed(ILjava/lang/String;Lcom/misazo/data/network/model/ErrorData;)V", 0), Function3<Int, String, ErrorData?, Unit> {
    /**
     * data may be null when the failure has no structured error body; it is forwarded unchanged.
     */
    override fun invoke(code: Int, message: String, data: ErrorData?) {
        (receiver as MBProductDetailActivity).onLoadStreamFailed(code, message, data)
    }
}
