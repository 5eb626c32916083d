package com.misazo.activity.tv.presenter

/** What SportMatchNextPosterCardPresenter tells the screen that owns it. */
interface SportMatchNextPosterCardPresenterDelegate {
    fun onClick(id: Int)
    fun onClickPlayer(id: Int, mode: String)
}
