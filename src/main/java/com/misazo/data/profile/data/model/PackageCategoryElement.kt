/*
 * Describes a package category; when read with Gson, sub_title fills subTitle and the other keys
 * match property names.
 */
package com.misazo.data.profile.data.model

import com.google.gson.annotations.SerializedName

data class PackageCategoryElement
(
    val id: String?,

    val title: String?,

    val slug: String?,

    @SerializedName("sub_title")
    val subTitle: String?,

    val description: String?,

    val benefits: List<String>?
)
