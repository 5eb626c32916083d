package com.misazo.activity.tv.presenter

import com.misazo.activity.api.model.SportHomeElement

/** What SportHighlightPresenter tells the screen that owns it. */
interface SportHighlightPresenterDelegate {
    fun onHighlightSelected(sportHomeElement: SportHomeElement?)
}
