package com.misazo.activity.tv.presenter

import com.misazo.activity.api.model.ProductElement

/** What RelatedProductCardPresenter tells the screen that owns it. */
interface RelatedProductCardPresenterDelegate {
    fun onItemFocus(productElement: ProductElement)
}
