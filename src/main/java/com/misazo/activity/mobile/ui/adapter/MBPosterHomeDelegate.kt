/*
 * Callbacks that the home poster adapter uses to report clicks, as a product ID or a view-all
 * request.
 */
package com.misazo.activity.mobile.ui.adapter

import com.misazo.activity.api.model.HomeItem

interface MBPosterHomeDelegate {

    abstract fun onHomeItemSelect(homeItem: HomeItem)
    abstract fun onViewAllSelect(page: String, value :String ,titleName: String , titleType: String , genre: String , origin: String)
    abstract fun onProductIDSelect(productID: Int)

}
