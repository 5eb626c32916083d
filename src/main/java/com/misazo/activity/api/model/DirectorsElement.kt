/*
 * Holds name, slug and photo_url strings, and any of them may be null.
 */
package com.misazo.activity.api.model

data class DirectorsElement(
    val name: String?,
    val slug: String?,
    val photo_url: String?
)
