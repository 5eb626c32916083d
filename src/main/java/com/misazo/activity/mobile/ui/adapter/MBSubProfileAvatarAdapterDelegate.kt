package com.misazo.activity.mobile.ui.adapter

import com.misazo.activity.api.model.SubProfileAvatarElement

/** What MBSubProfileAvatarAdapter tells the screen that owns it. */
interface MBSubProfileAvatarAdapterDelegate {
    fun onSubProfileAvatarElementSelected(subProfileAvatarElement: SubProfileAvatarElement)
}
