/*
 * Wraps an MBMovieGridListActivity as a one-argument function that forwards a single String to its
 * onLoadFavoriteFailed, with no Int argument.
 */
package com.misazo.activity.mobile.ui.activity.product

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MBMovieGridListActivityLoadFavorite2(receiver: Any?) : FunctionReferenceImpl(1, receiver, MBMovieGridListActivity::class.java, "onLoadFavoriteFailed", "onLoadFavoriteFailed(Ljava/lang/String;)V", 0), Function1<String, Unit> {
    override fun invoke(p0: String) {
        (this.receiver as MBMovieGridListActivity).onLoadFavoriteFailed(p0)
    }
}
