package com.misazo.data.featureflag

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** Whether a feature is on, as the app's Remote Config says; a flag it does not name is off. */
object FeatureFlagController {
    fun isEnable(type: FeatureFlagType): Boolean = FirebaseRemoteConfig.getInstance().getBoolean(type.key)
}
