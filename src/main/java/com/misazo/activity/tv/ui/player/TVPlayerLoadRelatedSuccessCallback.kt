/*
 * Adapts TVPlayerActivity.onLoadRelatedSuccess to a one-argument function, forwarding the possibly
 * null list of related products unchanged.
 */
package com.misazo.activity.tv.ui.player

import com.misazo.activity.api.model.ProductElement

internal class TVPlayerLoadRelatedSuccessCallback(private val receiver: TVPlayerActivity) : Function1<List<ProductElement>?, Unit> {
    override fun invoke(list: List<ProductElement>?) = receiver.onLoadRelatedSuccess(list)
}
