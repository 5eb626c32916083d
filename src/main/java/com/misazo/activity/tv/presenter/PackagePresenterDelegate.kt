package com.misazo.activity.tv.presenter

import com.misazo.activity.api.model.PackageElement

/** What PackagePresenter tells the screen that owns it. */
interface PackagePresenterDelegate {
    fun onPackageSelected(packageElement: PackageElement)
}
