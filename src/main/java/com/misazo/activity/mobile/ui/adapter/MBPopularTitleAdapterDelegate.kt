package com.misazo.activity.mobile.ui.adapter

import com.misazo.activity.api.model.ProductElement

/** What MBPopularTitleAdapter tells the screen that owns it. */
interface MBPopularTitleAdapterDelegate {
    fun onKeywordSelected(productElement: ProductElement)
}
