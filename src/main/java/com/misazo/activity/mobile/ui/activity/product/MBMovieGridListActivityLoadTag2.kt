/*
 * Wraps an MBMovieGridListActivity as a two-argument function that forwards an Int and a String to
 * its onLoadTagFailed.
 */
package com.misazo.activity.mobile.ui.activity.product

import kotlin.Unit
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MBMovieGridListActivityLoadTag2(receiver: Any?) : FunctionReferenceImpl(2, receiver, MBMovieGridListActivity::class.java, "onLoadTagFailed", "onLoadTagFailed(ILjava/lang/String;)V", 0), Function2<Int, String, Unit> {
    override fun invoke(p0: Int, p1: String) {
        (this.receiver as MBMovieGridListActivity).onLoadTagFailed(p0, p1)
    }
}
