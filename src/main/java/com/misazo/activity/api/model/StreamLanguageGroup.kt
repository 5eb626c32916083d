/*
 * Holds three separate stream lists named th, soundtrack and auto; any list may be null.
 */
package com.misazo.activity.api.model

data class StreamLanguageGroup(
    val th: List<StreamElement>?,
    val soundtrack: List<StreamElement>?,
    val auto: List<StreamElement>?,
)
