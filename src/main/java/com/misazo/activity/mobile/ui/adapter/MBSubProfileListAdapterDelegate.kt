package com.misazo.activity.mobile.ui.adapter

import com.misazo.activity.api.model.SubProfileElement

/** What MBSubProfileListAdapter tells the screen that owns it. */
interface MBSubProfileListAdapterDelegate {
    fun onCreateProfileClicked()
    fun onSubProfileClicked(subProfileElement: SubProfileElement)
}
