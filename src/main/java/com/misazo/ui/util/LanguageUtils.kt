package com.misazo.ui.util

import android.content.Context
import com.misazo.activity.util.ISO639_1

/** Between the ISO 639-1 codes of audio tracks and the language names the pickers show. */
object LanguageUtils {
    private val knownCodes = listOf("th", "en", "ja", "ko", "zh")

    /** The code of a name that ISO639_1 gives; any other text is taken to be a code already. */
    fun getLanguageCode(context: Context, languageName: String): String =
        knownCodes.firstOrNull { ISO639_1.getLanguageName(context, it) == languageName } ?: languageName

    fun convertToLanguageNameList(languageCodes: List<String>, context: Context): List<String> =
        languageCodes.map { ISO639_1.getLanguageName(context, it) }
}
