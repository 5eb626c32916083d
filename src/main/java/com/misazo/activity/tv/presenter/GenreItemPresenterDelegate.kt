package com.misazo.activity.tv.presenter

import com.misazo.activity.api.model.GenresElement

/** What GenreItemPresenter tells the screen that owns it. */
interface GenreItemPresenterDelegate {
    fun onGenreSelected(genresElement: GenresElement)
}
