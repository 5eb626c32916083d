/*
 * Maps a profile to its sub-profile list for the success callback. A null list is reported as a
 * failure with code 0, while an empty list still succeeds.
 */
package com.misazo.activity.api

import com.misazo.activity.api.model.ProfileElement
import com.misazo.activity.api.model.SubProfileElement

class SubProfileListMapper(private val failedCallback: (Int, String) -> Unit, private val successCallBack : (data : List<SubProfileElement>) -> Unit) : (ProfileElement) -> Unit  {
    override fun invoke(profile: ProfileElement) {
        when {
            profile.subprofiles == null -> failedCallback(0, "Profile is null or empty ")
            else -> successCallBack(profile.subprofiles!!)
        }
    }

}
