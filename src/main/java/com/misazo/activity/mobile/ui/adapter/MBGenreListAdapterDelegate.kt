package com.misazo.activity.mobile.ui.adapter

/** What MBGenreListAdapter tells the screen that owns it. */
interface MBGenreListAdapterDelegate {
    fun onGenreSelect(genreID: Int, genreName: String, productType: String, genrePage: String, value: String, titleType: String, genre: String, origin: String)
}
