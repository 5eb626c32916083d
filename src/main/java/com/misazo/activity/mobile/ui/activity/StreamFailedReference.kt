/*
 * Lets an MBProductDetailActivity's onLoadStreamFailed be passed as a two-argument callback that
 * takes an int and a string.
 */
package com.misazo.activity.mobile.ui.activity

import kotlin.jvm.internal.FunctionReferenceImpl

internal class StreamFailedReference(receiver: Any?) :
    FunctionReferenceImpl(2, receiver, MBProductDetailActivity::class.java, "onLoadStreamFailed", "onLoadStreamFailed(ILjava/lang/String;)V", 0),
    Function2<Int, String, Unit>
{
    /**
     * Forwards both arguments unchanged and in order to the bound activity.
     */
    override fun invoke(p1: Int, p2: String) {
        (this.receiver as MBProductDetailActivity).onLoadStreamFailed(p1, p2)
    }
}
