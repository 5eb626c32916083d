/*
 * Pairs a non-null list of movie entries with paging links and meta.
 */
package com.misazo.activity.api.model

data class MovieListByCategoryTypeResponse(
    val data: List<MovieElement>,
    val links: LinksElement,
    val meta: MetaElement
)
