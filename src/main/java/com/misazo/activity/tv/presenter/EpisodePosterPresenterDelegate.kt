package com.misazo.activity.tv.presenter

/** What EpisodePosterPresenter tells the screen that owns it. */
interface EpisodePosterPresenterDelegate {
    fun onFastTrackDialog(fastTrackText: String)
}
