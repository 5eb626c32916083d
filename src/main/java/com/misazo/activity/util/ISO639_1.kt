/*
 * Maps five two-letter language codes to localized names from string resources and returns any
 * other code unchanged.
 */
package com.misazo.activity.util

import android.content.Context

import com.misazo.activity.R

object ISO639_1 {
    fun getLanguageName(context: Context, languageCode: String): String {
        return when(languageCode) {
            "ja" -> context.getString(R.string.lang_ja)
            "zh" -> context.getString(R.string.lang_zh)
            "en" -> context.getString(R.string.lang_en)
            "ko" -> context.getString(R.string.lang_ko)
            "th" -> context.getString(R.string.lang_th)
            else -> languageCode
        }
    }
}
