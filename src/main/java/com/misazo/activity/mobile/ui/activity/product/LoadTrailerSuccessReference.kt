/*
 * Delivers a nullable list of TrailerElement to onLoadTrailerSuccess on the bound
 * MBProductDetailActivity, so the activity method can be used as a callback.
 */
package com.misazo.activity.mobile.ui.activity.product

import com.misazo.activity.api.model.TrailerElement
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The signature names java.util.List, and the same list reference reaches the activity without
 * being copied here.
 */
internal class LoadTrailerSuccessReference(receiver: Any) : FunctionReferenceImpl(1, receiver, MBProductDetailActivity::class.java, "onLoadTrailerSuccess", "onLoadTrailerSuccess(Ljava/util/List;)V", 0), Function1<MutableList<TrailerElement>?, Unit> {
    /**
     * A null list is forwarded as null, not as an empty list.
     */
    override fun invoke(p0: MutableList<TrailerElement>?) {
        (receiver as MBProductDetailActivity).onLoadTrailerSuccess(p0)
    }
}
