/*
 * Holds the cookie, privacy and terms page addresses as compile-time constants read through the
 * companion.
 */
package com.misazo.ui.util

class Config {
    companion object {
        const val COOKIE_POLICY_URL = "https://www.videoservice.example/cookie?apps=y"
        const val PRIVACY_POLICY_URL = "https://www.videoservice.example/privacy?apps=y"
        const val TERM_OF_USE_URL = "https://www.videoservice.example/termofuse?apps=y"
    }
}
