package com.misazo.data.featureflag

/** The features that can be switched on from Remote Config, each under its key. */
enum class FeatureFlagType(val key: String) {
    SPORT_MUX("sport_mux")
}
