/*
 * Adapts onLoadStreamSuccess of a bound MBProductDetailActivity into a one-argument callback that
 * takes a nullable StreamMeta.
 */
package com.misazo.activity.mobile.ui.activity.product

import com.misazo.activity.api.model.StreamMeta
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The owner class, name and signature recorded here must stay in step with the activity method if
 * it is renamed.
 */
internal class LoadStreamSuccessReference(receiver: Any) : FunctionReferenceImpl(1, receiver, MBProductDetailActivity::class.java, "onLoadStreamSuccess", "onLoadStreamSuccess(Lcom/misazo/activity/api/model/StreamMeta;)V", 0), Function1<StreamMeta?, Unit> {
    /**
     * A null StreamMeta is forwarded as is.
     */
    override fun invoke(p0: StreamMeta?) {
        (receiver as MBProductDetailActivity).onLoadStreamSuccess(p0)
    }
}
