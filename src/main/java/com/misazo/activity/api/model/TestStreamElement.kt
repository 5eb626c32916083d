package com.misazo.activity.api.model

/**
 * A stream to try on the hidden diagnostics screen: its name, manifest and DRM licence addresses.
 */
data class TestStreamElement(
    val name: String?,
    val stream_url: String?,
    val drm_url: String?
)
