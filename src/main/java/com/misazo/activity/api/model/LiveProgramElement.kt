/*
 * Describes one live program entry in which every field, including id and times, is nullable.
 */
package com.misazo.activity.api.model

data class LiveProgramElement (
    val id: Int?,
    val title: String?,
    val channel_id: Int?,
    val begin_time: String?,
    val end_time: String?

)
