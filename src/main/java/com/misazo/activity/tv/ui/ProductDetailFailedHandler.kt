/*
 * Forwards a product-detail failure message unchanged to the TVDetailActivity it was given.
 */
package com.misazo.activity.tv.ui

internal class ProductDetailFailedHandler(val activity: TVDetailActivity) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.onProductDetailFailed(message)
    }
}
