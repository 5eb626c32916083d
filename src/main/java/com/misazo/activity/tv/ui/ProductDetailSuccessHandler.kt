/*
 * Passes a possibly null product element and possibly null list straight to the detail activity's
 * success method.
 */
package com.misazo.activity.tv.ui

import com.misazo.activity.api.model.ProductElement

internal class ProductDetailSuccessHandler(val activity: TVDetailActivity) : (ProductElement?, List<ProductElement>?) -> Unit {

    override fun invoke(element: ProductElement?, list: List<ProductElement>?) {
        activity.onProductDetailSuccess(element, list)
    }

}
