/*
 * Wraps an MBMovieGridListActivity as a one-argument function that hands a list of ProductElement
 * to its onLoadPeopleSuccess.
 */
package com.misazo.activity.mobile.ui.activity.product

import com.misazo.activity.api.model.ProductElement
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MBMovieGridListActivityLoadPeople1(receiver: Any?) : FunctionReferenceImpl(1, receiver, MBMovieGridListActivity::class.java, "onLoadPeopleSuccess", "onLoadPeopleSuccess(Ljava/util/List;)V", 0), Function1<List<ProductElement>?, Unit> {
    /**
     * The list may be null and is passed on as is, so the activity method must handle null.
     */
    override fun invoke(p0: List<ProductElement>?) {
        (this.receiver as MBMovieGridListActivity).onLoadPeopleSuccess(p0)
    }
}
