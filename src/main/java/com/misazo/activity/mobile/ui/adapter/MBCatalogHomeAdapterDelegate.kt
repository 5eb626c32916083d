package com.misazo.activity.mobile.ui.adapter

import com.misazo.activity.api.model.CatalogHomeItem

/**
 * Gets the catalogue entry that was tapped.
 */
interface MBCatalogHomeAdapterDelegate {
    fun onCatalogHomeSelect(catalogHomeItem: CatalogHomeItem)
}
