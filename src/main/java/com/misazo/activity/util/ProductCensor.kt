package com.misazo.activity.util

import com.misazo.activity.api.model.ProductElement
import java.util.Locale

object ProductCensor {

  /**
   * False if any lowercased category is erotic in English or Thai, or any tag exactly matches one
   * of the listed Thai tags.
   */
  fun isProductRatingSafe(productElement: ProductElement) : Boolean {

    if (productElement.categories != null) {
      for (category in productElement.categories!!) {
        val lowerCategory = category.lowercase(Locale.getDefault())
        if (lowerCategory == "erotic" || lowerCategory.equals("อีโรติก")) {
          return false
        }
      }
    }

    if (productElement.tags != null) {
      for (tag in productElement.tags!!) {
        if (tag.equals("หนังเรตอาร์") || tag.equals("หนังเรตอาร์-เกาหลี")) {
          return false
        }
      }
    }

    return true

  }

}
