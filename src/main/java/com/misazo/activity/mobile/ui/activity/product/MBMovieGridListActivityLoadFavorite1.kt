/*
 * Wraps an MBMovieGridListActivity as a one-argument function that hands a list of FavoriteElement
 * to its onLoadFavoriteSuccess.
 */
package com.misazo.activity.mobile.ui.activity.product

import com.misazo.activity.api.model.FavoriteElement
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MBMovieGridListActivityLoadFavorite1(receiver: Any?) : FunctionReferenceImpl(1, receiver, MBMovieGridListActivity::class.java, "onLoadFavoriteSuccess", "onLoadFavoriteSuccess(Ljava/util/List;)V", 0), Function1<List<FavoriteElement>?, Unit> {
    /**
     * A null list is passed on unchanged, so onLoadFavoriteSuccess receives null rather than an
     * empty list.
     */
    override fun invoke(p0: List<FavoriteElement>?) {
        (this.receiver as MBMovieGridListActivity).onLoadFavoriteSuccess(p0)
    }
}
