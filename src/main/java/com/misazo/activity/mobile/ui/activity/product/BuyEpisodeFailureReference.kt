/*
 * Binds an MBProductDetailActivity as a two-argument callback that forwards an error code and
 * message to its onGetFastTrackOptionFailed handler.
 */
package com.misazo.activity.mobile.ui.activity.product

import kotlin.jvm.internal.FunctionReferenceImpl

internal class BuyEpisodeFailureReference(receiver: Any) : FunctionReferenceImpl(2, receiver, MBProductDetailActivity::class.java, "onGetFastTrackOptionFailed", "onGetFastTrackOptionFailed(ILjava/lang/String;)V", 0), Function2<Int, String, Unit> {
    /**
     * The receiver must be an MBProductDetailActivity; any other object makes this cast throw
     * ClassCastException.
     */
    override fun invoke(code: Int, message: String) {
        (receiver as MBProductDetailActivity).onGetFastTrackOptionFailed(code, message)
    }
}
