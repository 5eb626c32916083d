/*
 * Wraps an MBMovieGridListActivity as a one-argument function that hands a non-null list of
 * ProductElement to its onLoadCatalogSuccess.
 */
package com.misazo.activity.mobile.ui.activity.product

import com.misazo.activity.api.model.ProductElement
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MBMovieGridListActivityLoadCatalog1(receiver: Any?) : FunctionReferenceImpl(1, receiver, MBMovieGridListActivity::class.java, "onLoadCatalogSuccess", "onLoadCatalogSuccess(Ljava/util/List;)V", 0), Function1<List<ProductElement>, Unit> {
    /**
     * If the receiver is null or of another type, this cast throws.
     */
    override fun invoke(p0: List<ProductElement>) {
        (this.receiver as MBMovieGridListActivity).onLoadCatalogSuccess(p0)
    }
}
