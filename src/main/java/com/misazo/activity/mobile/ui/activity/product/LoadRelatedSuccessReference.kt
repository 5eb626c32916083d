/*
 * Delivers a nullable Related2Data result to onLoadRelatedSuccess on the bound
 * MBProductDetailActivity, so the activity method can be passed as a callback.
 */
package com.misazo.activity.mobile.ui.activity.product

import com.misazo.activity.api.model.Related2Data
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 matches the single Related2Data parameter in the recorded JVM signature.
 */
internal class LoadRelatedSuccessReference(receiver: Any) : FunctionReferenceImpl(1, receiver, MBProductDetailActivity::class.java, "onLoadRelatedSuccess", "onLoadRelatedSuccess(Lcom/misazo/activity/api/model/Related2Data;)V", 0), Function1<Related2Data?, Unit> {
    /**
     * Null is passed through, and the handler must cope with it.
     */
    override fun invoke(p0: Related2Data?) {
        (receiver as MBProductDetailActivity).onLoadRelatedSuccess(p0)
    }
}
