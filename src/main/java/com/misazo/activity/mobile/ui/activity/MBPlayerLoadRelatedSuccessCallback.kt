/*
 * Passes the possibly null product list to onLoadRelatedSuccess; a receiver that is not an
 * MBPlayerActivity makes the cast throw.
 */
package com.misazo.activity.mobile.ui.activity

import com.misazo.activity.api.model.ProductElement

internal class MBPlayerLoadRelatedSuccessCallback(private val receiver: Any) : (List<ProductElement>?) -> Unit {
    override fun invoke(p1: List<ProductElement>?) = (receiver as MBPlayerActivity).onLoadRelatedSuccess(p1)
}
