/*
 * Adapts onLoadProfileSuccess of a bound MBProductDetailActivity into a one-argument callback that
 * takes a nullable ProfileElement.
 */
package com.misazo.activity.mobile.ui.activity.product

import com.misazo.activity.api.model.ProfileElement
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the signature string must match the target method for reflection on this reference
 * to resolve it.
 */
internal class LoadProfileSuccessReference(receiver: Any) : FunctionReferenceImpl(1, receiver, MBProductDetailActivity::class.java, "onLoadProfileSuccess", "onLoadProfileSuccess(Lcom/misazo/activity/api/model/ProfileElement;)V", 0), Function1<ProfileElement?, Unit> {
    /**
     * A null profile is forwarded as null.
     */
    override fun invoke(p0: ProfileElement?) {
        (receiver as MBProductDetailActivity).onLoadProfileSuccess(p0)
    }
}
