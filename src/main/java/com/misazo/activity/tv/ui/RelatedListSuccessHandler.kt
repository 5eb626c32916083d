/*
 * Passes a possibly null related product list straight to the detail activity's related-list
 * success method.
 */
package com.misazo.activity.tv.ui

import com.misazo.activity.api.model.ProductElement

internal class RelatedListSuccessHandler(val activity : TVDetailActivity) : (List<ProductElement>?) -> Unit {
    override fun invoke(list: List<ProductElement>?) {
        activity.onGetRelatedListSuccess(list)
    }
}
