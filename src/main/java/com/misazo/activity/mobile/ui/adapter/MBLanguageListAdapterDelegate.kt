package com.misazo.activity.mobile.ui.adapter

import com.misazo.activity.util.AppLanguageElement

/** What MBLanguageListAdapter tells the screen that owns it. */
interface MBLanguageListAdapterDelegate {
    fun onLanguageSelect(selectedLanguage: AppLanguageElement)
}
