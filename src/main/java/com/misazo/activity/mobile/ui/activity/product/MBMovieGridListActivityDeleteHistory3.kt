package com.misazo.activity.mobile.ui.activity.product

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Wires the same as MBMovieGridListActivityDeleteHistory1: a no-argument function that calls
 * onDeleteHistorySuccess on the wrapped activity.
 */
internal class MBMovieGridListActivityDeleteHistory3(receiver: Any?) : FunctionReferenceImpl(0, receiver, MBMovieGridListActivity::class.java, "onDeleteHistorySuccess", "onDeleteHistorySuccess()V", 0), Function0<Unit> {
    /**
     * invoke only delegates to invokeSuccess.
     */
    override fun invoke(): Unit = invokeSuccess()
    fun invokeSuccess() {
        (this.receiver as MBMovieGridListActivity).onDeleteHistorySuccess()
    }
}
