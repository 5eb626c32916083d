/*
 * Wraps the list of packages under a data field whose list type is declared non-null.
 */
package com.misazo.activity.api.model

data class PackagesListResponse(val data: List<PackageElement>)
