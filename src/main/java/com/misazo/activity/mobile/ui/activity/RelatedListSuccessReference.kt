/*
 * Lets an MBProductDetailActivity's onLoadRelatedSuccess be passed as a one-argument callback that
 * takes a list of products.
 */
package com.misazo.activity.mobile.ui.activity

import com.misazo.activity.api.model.ProductElement
import kotlin.jvm.internal.FunctionReferenceImpl

internal class RelatedListSuccessReference(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, MBProductDetailActivity::class.java, "onLoadRelatedSuccess", "onLoadRelatedSuccess(Ljava/util/List;)V", 0),
    Function1<List<ProductElement>, Unit>
{
    /**
     * The receiver must be an MBProductDetailActivity, or this cast throws.
     */
    override fun invoke(p1: List<ProductElement>) {
        (this.receiver as MBProductDetailActivity).onLoadRelatedSuccess(p1)
    }
}
