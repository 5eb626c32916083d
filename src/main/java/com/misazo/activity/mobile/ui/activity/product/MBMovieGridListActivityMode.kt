/*
 * Lists eight modes, each paired with a distinct Int value from 0 to 7.
 */
package com.misazo.activity.mobile.ui.activity.product

enum class MBMovieGridListActivityMode(val value: Int) {
    FavoriteMode(0), HistoryMode(1), CatalogListMode(2), GenreListMode(3),TagListMode(4), CategoryListMode(5), PeopleListMode(6), OriginGenreListMode(7)

}
