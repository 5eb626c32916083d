package com.misazo.activity.tv.presenter

import com.misazo.activity.api.model.SubProfileAvatarElement

/** What SubProfileTemplateImagePresenter tells the screen that owns it. */
interface SubProfileTemplateImagePresenterDelegate {
    fun onSelected(subProfileAvatarElement: SubProfileAvatarElement)
}
