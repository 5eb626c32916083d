/*
 * Describes one package on offer: price, full price, discount, expiry, trial and intro-offer
 * terms, and a separate SKU string per store platform.
 */
package com.misazo.activity.api.model

/**
 * Every field is nullable, so callers must handle any value being absent.
 */
data class PackageElement (
    val id: Int?,
    val name: String?,
    val title: String?,
    val info: List<String>?,
    val devices: Int?,
    val price: Int?,
    val fullprice: Int?,

    val percent_discount: Int?,
    val expire_days: Int?,
    val free_trial_days: Int?,
    val intro_price: Int?,
    val intro_period: Int?,
    val intro_period_days: Int?,
    val is_recurring: Boolean?,
    val android_sku: String?,
    val androidtv_sku: String?,
    val ios_sku: String?,
    val hms_sku: String?
)
