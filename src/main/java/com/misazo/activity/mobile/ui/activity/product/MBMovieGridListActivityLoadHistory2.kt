/*
 * Wraps an MBMovieGridListActivity as a one-argument function that forwards a single String to its
 * onLoadHistoryFailed, with no Int argument.
 */
package com.misazo.activity.mobile.ui.activity.product

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MBMovieGridListActivityLoadHistory2(receiver: Any?) : FunctionReferenceImpl(1, receiver, MBMovieGridListActivity::class.java, "onLoadHistoryFailed", "onLoadHistoryFailed(Ljava/lang/String;)V", 0), Function1<String, Unit> {
    override fun invoke(p0: String) {
        (this.receiver as MBMovieGridListActivity).onLoadHistoryFailed(p0)
    }
}
