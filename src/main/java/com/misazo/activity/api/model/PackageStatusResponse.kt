/*
 * Wraps the package status under a data field, which may be null.
 */
package com.misazo.activity.api.model

data class PackageStatusResponse(val data: PackageStatusData?)
