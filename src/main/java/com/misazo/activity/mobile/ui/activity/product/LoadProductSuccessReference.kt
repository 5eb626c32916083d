/*
 * Delivers a loaded product and an optional list of further product elements to
 * onLoadProductSuccess on the bound MBProductDetailActivity.
 */
package com.misazo.activity.mobile.ui.activity.product

import com.misazo.activity.api.model.ProductElement
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The JVM signature names java.util.List, so the activity receives the same list object that the
 * caller passes here.
 */
internal class LoadProductSuccessReference(receiver: Any) : FunctionReferenceImpl(2, receiver, MBProductDetailActivity::class.java, "onLoadProductSuccess", "onLoadProductSuccess(Lcom/misazo/activity/api/model/ProductElement;Ljava/util/List;)V", 0), Function2<ProductElement?, MutableList<ProductElement>?, Unit> {
    /**
     * Either argument may be null, and both are forwarded without checks.
     */
    override fun invoke(p1: ProductElement?, p2: MutableList<ProductElement>?) {
        (receiver as MBProductDetailActivity).onLoadProductSuccess(p1, p2)
    }
}
