package com.misazo.activity.api.model

/**
 * Request body holding the consent form version being accepted.
 */
data class AcceptConsentFormBody(
        var version: Int
)
