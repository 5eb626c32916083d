/*
 * Declares a callback that receives the avatar element a user selected.
 */
package com.misazo.activity.tv.ui

import com.misazo.activity.api.model.SubProfileAvatarElement

interface TVProfileAvatarSelectActivityDelegate {

    fun onSubProfileAvatarElementSelected(subProfileAvatarElement: SubProfileAvatarElement)

}
