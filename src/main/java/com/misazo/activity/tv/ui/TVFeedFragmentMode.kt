/*
 * Enumerates the four TVFeedFragmentMode values, which carry no behaviour of their own.
 */
package com.misazo.activity.tv.ui

enum class TVFeedFragmentMode{
    HomeFeed, FavouriteFeed ,  HomeMovie , HomeSeries
}
