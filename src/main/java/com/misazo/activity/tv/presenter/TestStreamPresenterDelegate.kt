package com.misazo.activity.tv.presenter

import com.misazo.activity.api.model.TestStreamElement

/** What TestStreamPresenter tells the screen that owns it. */
interface TestStreamPresenterDelegate {
    fun onTestStreamSelected(testStreamElement: TestStreamElement)
}
