/*
 * Holds a date string and a time string, either of which may be null.
 */
package com.misazo.setting.tv.networkchecker

data class ApiDataResponse(
    val date: String?,
    val time: String?
)
