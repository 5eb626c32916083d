/*
 * Groups an optional page, value and catalog params, any of which may be null.
 */
package com.misazo.activity.api.model

data class MoreDetail (
	val page: String?,
	val value: String?,
	val params: CatalogHomeParamsElement?
)
