/*
 * Process-wide set of product ids marked top 10; only key presence matters, not the stored
 * Boolean.
 */
package com.misazo.activity.util

object Top10 {
    private val hashMap  = HashMap<Int, Boolean>()
    fun clearAll() {
        hashMap.clear()
    }
    fun addProductId(productId: Int) {
        hashMap[productId] = true
    }
    fun isTop10(productId: Int): Boolean {
        return hashMap.containsKey(productId)
    }
}
