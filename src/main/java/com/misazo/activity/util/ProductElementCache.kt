/*
 * Holds one product and its raw stream strings in shared mutable fields.
 */
package com.misazo.activity.util

import com.misazo.activity.api.model.ProductElement

object ProductElementCache {
    var productElement: ProductElement? = null
    var streamMetaString: String? = null
    var streamDataString: String? = null

}
