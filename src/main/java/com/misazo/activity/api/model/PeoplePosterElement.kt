/*
 * Carries one person's entry, with every field nullable so that absent values stay null.
 */
package com.misazo.activity.api.model

data class PeoplePosterElement(

	val peopleID: Int?,
	val title: String?,
	val slug: String?,
	val image_url: String?,
	val url: String?
)
