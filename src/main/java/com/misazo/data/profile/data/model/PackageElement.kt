/*
 * Describes one purchasable package as parsed by Gson. Each property is bound to an explicit JSON
 * key and covers pricing, trial, intro offers, per-platform SKUs and display text, plus a nested
 * category object.
 */
package com.misazo.data.profile.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves that property null, and
 * callers must handle null before using prices, SKUs or the category. Data class equality compares
 * all twenty-one properties.
 */
data class PackageElement
(
    @SerializedName("id")
    val id: Int?,

    @SerializedName("name")
    val name: String?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("info")
    val info: List<String>?,

    @SerializedName("devices")
    val devices: Int?,

    @SerializedName("price")
    val price: Int?,

    @SerializedName("fullprice")
    val fullPrice: Int?,

    @SerializedName("percent_discount")
    val percentDiscount: Int?,

    @SerializedName("expire_days")
    val expireDays: Int?,

    @SerializedName("free_trial_days")
    val freeTrialDays: Int?,

    @SerializedName("intro_price")
    val introPrice: Int?,

    @SerializedName("intro_period")
    val introPeriod: Int?,

    @SerializedName("intro_period_days")
    val introPeriodDays: Int?,

    @SerializedName("is_recurring")
    val isRecurring: Boolean?,

    @SerializedName("android_sku")
    val androidSku: String?,

    @SerializedName("androidtv_sku")
    val androidTvSku: String?,

    @SerializedName("ios_sku")
    val iosSku: String?,

    @SerializedName("hms_sku")
    val hmsSku: String?,

    @SerializedName("display_title")
    val displayTitle: String?,

    @SerializedName("display_subtitle")
    val displaySubtitle: String?,

    @SerializedName("package_category")
    val packageCategoryElement: PackageCategoryElement?

)
