package com.misazo.activity.tv.presenter

/** What SportVODListPosterCardPresenter tells the screen that owns it. */
interface SportVODListPosterCardPresenterDelegate {
    fun onClickPlayer(id: Int, mode: String)
}
