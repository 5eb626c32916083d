package com.misazo.activity.api.model

/**
 * The streams of the Remote Config entry test_stream.
 */
data class TestStreamList(
    val streams: List<TestStreamElement>?
)
