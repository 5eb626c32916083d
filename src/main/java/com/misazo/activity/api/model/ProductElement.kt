/*
 * Gathers one product's details, media links, episodes, trailers and people lists into one value,
 * and every field except url may be null.
 */
package com.misazo.activity.api.model

/**
 * The last five parameters default to null, so callers may leave them out. Episodes is a
 * MutableList, so code holding it can add or remove items after construction. Data-class equality
 * compares every field.
 */
data class ProductElement(

	val id: Int?,
	val title: String?,
	val detail: String?,
	val description: String?,
	val categories: List<String>?,
	val year: Int?,
	val actors: List<String>?,
	val directors: List<String>?,
	val updated: String?,
	val poster: String?,
	val lposter: String?,
	val banner: String?,
	val promo: String?,
	val url: String,
	val rate: String?,
	val tags: List<String>?,
	val is_favorited: Boolean?,
	val kind: String?,
	val duration: Int?,
	val progress: ProgressElement?,
	val streams: StreamData?,
	val episodes: MutableList<EpisodeElement>?,
	val availability: AvailabilityElement?,
	val trailers: List<TrailerElement>?,
	val num_episodes: Int?,
	val new_ep_on: String?,
	val actors_list: List<ActorsElement>?,
	val directors_list: List<DirectorsElement>?,
	val genres_list: List<GenresElement>? = null,
	val num_new_ep: Int? = null,
	val has_active_package: Boolean? = null,
	val watch_tier_allowed: Boolean? = null,
	val member: ProductMemberElement? = null
)
