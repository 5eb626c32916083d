/*
 * Describes one device entry, and every field is nullable, so callers must handle absent values.
 */
package com.misazo.activity.api.model

data class DevicesData(
    val id: Int?,
    val ip: String?,
    val device: String?,
    val client: String?,
    val device_class: String?,
    val location: String?,
    val is_current_device: Boolean?,
    val created_at: String?
)
