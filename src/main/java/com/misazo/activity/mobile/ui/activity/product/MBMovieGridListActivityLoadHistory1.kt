/*
 * Wraps an MBMovieGridListActivity as a one-argument function that hands a list of HistoryElement
 * to its onLoadHistorySuccess.
 */
package com.misazo.activity.mobile.ui.activity.product

import com.misazo.activity.api.model.HistoryElement
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MBMovieGridListActivityLoadHistory1(receiver: Any?) : FunctionReferenceImpl(1, receiver, MBMovieGridListActivity::class.java, "onLoadHistorySuccess", "onLoadHistorySuccess(Ljava/util/List;)V", 0), Function1<List<HistoryElement>?, Unit> {
    /**
     * The list may be null and is passed on as is, so the activity method must handle null.
     */
    override fun invoke(p0: List<HistoryElement>?) {
        (this.receiver as MBMovieGridListActivity).onLoadHistorySuccess(p0)
    }
}
