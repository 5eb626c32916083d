package com.misazo.activity.mobile.ui.adapter

/** What MBPopularKeywordAdapter tells the screen that owns it. */
interface MBPopularKeywordAdapterDelegate {
    fun onKeywordSelected(keyword: String)
}
