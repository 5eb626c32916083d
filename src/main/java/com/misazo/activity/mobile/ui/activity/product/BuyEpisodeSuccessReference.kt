/*
 * Wraps an MBProductDetailActivity as a one-argument function, so a FastTrackOptionResponse can be
 * delivered to onGetFastTrackOptionSuccess as a callback.
 */
package com.misazo.activity.mobile.ui.activity.product

import com.misazo.activity.api.model.FastTrackOptionResponse
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * FunctionReferenceImpl stores arity 1, the bound receiver, owner class, method name and JVM
 * signature, which Kotlin uses for reflection and equality of the reference.
 */
internal class BuyEpisodeSuccessReference(receiver: Any) : FunctionReferenceImpl(1, receiver, MBProductDetailActivity::class.java, "onGetFastTrackOptionSuccess", "onGetFastTrackOptionSuccess(Lcom/misazo/activity/api/model/FastTrackOptionResponse;)V", 0), Function1<FastTrackOptionResponse?, Unit> {
    /**
     * A null response is passed on unchanged, and the activity handler decides what null means.
     */
    override fun invoke(response: FastTrackOptionResponse?) {
        (receiver as MBProductDetailActivity).onGetFastTrackOptionSuccess(response)
    }
}
