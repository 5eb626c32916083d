/*
 * Wraps an MBMovieGridListActivity as a no-argument function that calls its
 * onDeleteHistorySuccess, for use as a success callback.
 */
package com.misazo.activity.mobile.ui.activity.product

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

internal class MBMovieGridListActivityDeleteHistory1(receiver: Any?) : FunctionReferenceImpl(0, receiver, MBMovieGridListActivity::class.java, "onDeleteHistorySuccess", "onDeleteHistorySuccess()V", 0), Function0<Unit> {
    /**
     * invoke only delegates to invokeSuccess, so both run the same call.
     */
    override fun invoke(): Unit = invokeSuccess()
    fun invokeSuccess() {
        (this.receiver as MBMovieGridListActivity).onDeleteHistorySuccess()
    }
}
