package com.misazo.activity.util

import android.content.Context

/** Applies a saved language choice (an AppLanguageElement's name) to the running app at once. */
object LocaleHelper {
    fun saveLanguage(context: Context, language: String) =
        AppLanguage.setApplicationLocale(context, AppLanguageElement.valueOf(language))
}
