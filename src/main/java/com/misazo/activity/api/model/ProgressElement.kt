/*
 * Records a progress point: a second count, duration and update-time string, each nullable.
 */
package com.misazo.activity.api.model

data class ProgressElement(
    val second: Int?,
    val duration: Int?,
    val updated_at: String?
)
