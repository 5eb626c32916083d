/*
 * Adapts onGetScoreSuccess of the bound MBProductDetailActivity into a two-argument callback that
 * takes two nullable integers.
 */
package com.misazo.activity.mobile.ui.activity.product

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The JVM signature uses boxed Integer parameters, which is why either value can arrive as null.
 */
internal class EngagementScoreSuccessReference(receiver: Any) : FunctionReferenceImpl(2, receiver, MBProductDetailActivity::class.java, "onGetScoreSuccess", "onGetScoreSuccess(Ljava/lang/Integer;Ljava/lang/Integer;)V", 0), Function2<Int?, Int?, Unit> {
    /**
     * p1 and p2 are forwarded in the same order, with no checks.
     */
    override fun invoke(p1: Int?, p2: Int?) {
        (receiver as MBProductDetailActivity).onGetScoreSuccess(p1, p2)
    }
}
