/*
 * Keeps two language groups of streams, one for hls and one for dash; either may be null.
 */
package com.misazo.activity.api.model

data class StreamData(
    val hls: StreamLanguageGroup?,
    val dash: StreamLanguageGroup?,
)
